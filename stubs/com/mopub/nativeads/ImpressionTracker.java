// Stand-in for the MoPub SDK (an ad service, retired and not served): records a native ad's impression once its view is on screen.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ImpressionTracker
{
  private final Map<View, StaticNativeAd> m_views = new HashMap<>();

  public ImpressionTracker(Context context) { }

  public void addView(View view, StaticNativeAd ad)
  {
    m_views.put(view, ad);
    if (view.isShown()) ad.recordImpression(view);
    else view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      public void onViewAttachedToWindow(View v) { if (m_views.get(v) == ad && !ad.isImpressionRecorded()) ad.recordImpression(v); }
      public void onViewDetachedFromWindow(View v) { }
    });
  }

  public void removeView(View view) { m_views.remove(view); }
}
