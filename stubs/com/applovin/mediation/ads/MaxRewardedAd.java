// Stand-in for AppLovin MAX (an ad service, not served): one rewarded ad per ad unit; it loads
// once the SDK is initialised and the ad unit id is not empty, and plays and closes at once.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd
{
  private static final Map<String, MaxRewardedAd> s_ads = new HashMap<>();
  private static final Handler s_main = new Handler(Looper.getMainLooper());

  private final String m_adUnitId;
  private final AppLovinSdk m_sdk;
  private MaxRewardedAdListener m_listener;
  private boolean m_ready;

  private MaxRewardedAd(String adUnitId, AppLovinSdk sdk)
  {
    m_adUnitId = adUnitId;
    m_sdk = sdk;
  }

  public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity)
  {
    return s_ads.computeIfAbsent(adUnitId, id -> new MaxRewardedAd(id, sdk));
  }

  public void setListener(MaxRewardedAdListener listener) { m_listener = listener; }

  public void loadAd()
  {
    // Unlike MAX, no request is made: the load fails only for an uninitialised SDK or an empty id,
    // and otherwise it fills.
    s_main.post(() -> {
      final MaxError error = !m_sdk.isInitialized() ? new MaxError(MaxErrorCode.SDK_NOT_INITIALIZED, "SDK not initialized")
          : m_adUnitId == null || m_adUnitId.isEmpty() ? new MaxError(MaxErrorCode.NO_FILL, "No fill") : null;
      m_ready = error == null;
      if (m_listener == null) return;
      if (error != null) m_listener.onAdLoadFailed(m_adUnitId, error);
      else m_listener.onAdLoaded(new MaxAd(m_adUnitId));
    });
  }

  public boolean isReady() { return m_ready; }

  public void showAd()
  {
    s_main.post(() -> {
      final MaxAd ad = new MaxAd(m_adUnitId);
      if (m_listener == null) return;
      if (!m_ready) {
        m_listener.onAdDisplayFailed(ad, new MaxError(MaxErrorCode.NO_FILL, "Ad not ready"));
        return;
      }
      // Unlike MAX's full-screen ad, every callback fires at once with a reward of 1.
      m_ready = false;
      m_listener.onAdDisplayed(ad);
      m_listener.onRewardedVideoStarted(ad);
      m_listener.onRewardedVideoCompleted(ad);
      m_listener.onUserRewarded(ad, new MaxReward("reward", 1));
      m_listener.onAdHidden(ad);
    });
  }
}
