/*
 * Subclass of the Unity bridge activity that adds a method to relaunch the app; everything else is
 * inherited.
 */
package com.calvotor.sonicdash;

import android.content.Intent;
import android.os.Bundle;

public class SkyNetPluginActivity extends SkyNetBaseUnityActivty
{
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
   }
   
   public void restartApplication()
   {
      final String pkgname = "com.calvotor.sonicdash";
      // Looks up the launch intent for the hard-coded package name. CLEAR_TOP plus NEW_TASK start
      // that activity again.
      Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(pkgname);
      mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(mStartActivity);
   }    
}
