// Stand-in for the Burstly SDK (an ad service, retired and not served): what an ad network
// adaptor answers to.
package com.burstly.lib.component;

import android.view.View;

import java.util.Map;

public interface IBurstlyAdaptor
{
  enum BurstlyAdType { BANNER_AD_TYPE, INTERSTITIAL_AD_TYPE }

  enum TransactionCode { CODE_SUCCESS, CODE_FAILED }

  void setAdaptorListener(IBurstlyAdaptorListener listener);
  BurstlyAdType getAdType();
  String getNetworkName();
  boolean supports(String capability);
  void startTransaction(Map<String, ?> parameters) throws IllegalArgumentException;
  void endTransaction(TransactionCode code);
  View getNewAd();
  View precacheAd();
  void precacheInterstitialAd();
  void showPrecachedInterstitialAd();
  void startViewSession();
  void endViewSession();
  void resume();
  void pause();
  void stop();
  void destroy();
}
