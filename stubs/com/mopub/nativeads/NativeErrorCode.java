// Stand-in for the MoPub SDK (an ad service, retired and not served): why a native ad failed.
package com.mopub.nativeads;

public enum NativeErrorCode
{
  NETWORK_NO_FILL, INVALID_REQUEST_URL
}
