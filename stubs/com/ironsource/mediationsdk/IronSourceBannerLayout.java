// Stand-in for ironSource LevelPlay (an ad service, not served): the view a banner is shown in.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout
{
  final ISBannerSize m_size;
  LevelPlayBannerListener m_listener;
  boolean m_destroyed;

  public IronSourceBannerLayout(Activity activity, ISBannerSize size)
  {
    super(activity);
    m_size = size;
  }

  public void setLevelPlayBannerListener(LevelPlayBannerListener listener) { m_listener = listener; }
}
