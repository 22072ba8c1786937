// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the featured offer answer.
package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;

public class GetFeaturedOfferResponse extends Response {
}
