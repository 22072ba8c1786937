// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the rich media click answer.
package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;

public class TrackMRAIDClickResponse extends Response {
}
