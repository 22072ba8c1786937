// Stand-in for the MoPub SDK (an ad service, retired and not served): opens a native ad's link in
// the browser.
package com.mopub.nativeads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class NativeClickHandler
{
  private final Context m_context;

  public NativeClickHandler(Context context) { m_context = context; }

  public void openClickDestinationUrl(String url, View view)
  {
    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    m_context.startActivity(intent);
  }
}
