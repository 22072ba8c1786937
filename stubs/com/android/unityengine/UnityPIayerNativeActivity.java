// Stand-in for an outside class that nothing in this tree describes beyond the call that
// ActivityGame makes first in onCreate; it does nothing.
package com.android.unityengine;

import android.app.Activity;

public class UnityPIayerNativeActivity
{
  public static void Init(Activity activity)
  {
  }
}
