// Stand-in for the MoPub SDK (an ad service, retired and not served): a banner view that shows a
// placeholder in place of the network's ad once it has loaded.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;

public class MoPubView extends FrameLayout
{
  public enum MoPubAdSize
  {
    HEIGHT_50(50), HEIGHT_250(250);

    private final int m_height;

    MoPubAdSize(int height) { m_height = height; }

    /** The size for a height in dips: 250 and more is the large one. */
    public static MoPubAdSize valueOf(int height) { return height >= 250 ? HEIGHT_250 : HEIGHT_50; }
  }

  public interface BannerAdListener
  {
    void onBannerLoaded(MoPubView banner);
    void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
    void onBannerClicked(MoPubView banner);
    void onBannerExpanded(MoPubView banner);
    void onBannerCollapsed(MoPubView banner);
  }

  private String m_adUnitId;
  private BannerAdListener m_listener;
  private MoPubAdSize m_adSize = MoPubAdSize.HEIGHT_50;
  private Map<String, Object> m_localExtras;

  public MoPubView(Context context) { super(context); }

  public void setAdUnitId(String adUnitId) { m_adUnitId = adUnitId; }

  public void setBannerAdListener(BannerAdListener listener) { m_listener = listener; }

  public void setAdSize(MoPubAdSize adSize) { m_adSize = adSize; }

  public void setLocalExtras(Map<String, Object> localExtras) { m_localExtras = localExtras; }

  public void loadAd(MoPubAdSize adSize)
  {
    m_adSize = adSize;
    System.out.println("MoPubView.loadAd(" + m_adUnitId + ", " + adSize + ", extras " + m_localExtras + ")");
    MoPubAds.MAIN.post(() -> {
      final MoPubErrorCode error = MoPubAds.loadError(m_adUnitId);
      if (error == null) {
        final TextView ad = new TextView(getContext());
        ad.setText("Ad " + m_adSize.m_height);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0, 120, 60));
        ad.setGravity(Gravity.CENTER);
        removeAllViews();
        addView(ad);
      }
      if (m_listener == null) return;
      if (error != null) m_listener.onBannerFailed(this, error);
      else m_listener.onBannerLoaded(this);
    });
  }

  public void destroy()
  {
    m_listener = null;
    removeAllViews();
  }
}
