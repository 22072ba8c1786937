// Stand-in for the MoPub SDK (an ad service, retired and not served): init-finished callback.
package com.mopub.common;

public interface SdkInitializationListener
{
  void onInitializationFinished();
}
