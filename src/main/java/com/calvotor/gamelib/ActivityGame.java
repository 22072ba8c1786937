package com.calvotor.gamelib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;

import androidx.multidex.MultiDex;

import com.android.unityengine.UnityPIayerNativeActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.valdelix.hladvertisement.HLAdvertisement;
import com.valdelix.hlcompliance.HLCompliance;
import com.calvotor.gamelib.billing.DashBillingService;
import com.calvotor.gamelib.social.GooglePlayInterface;
import com.calvotor.hlsdk.identification.internal.KeysListener;
import com.calvotor.hlsdk.identification.internal.SessionListener;
import com.solvefen.lib.propeller.PropellerSDK;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.ActivityCore;
import hardlight.hlcore.HLOutput;
import hardlight.hlcore.HLUnityCore;
import hardlight.hlcrashreport.HLCrashReport;
import hardlight.hlnotifications.HLNotifications;
import hardlight.hlwebview.HLWebView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main game activity. It keeps static references to itself and the application context for the
 * static accessors below.
 */
public final class ActivityGame extends ActivityCore implements GameHelper.GameHelperListener
{
  public static  String launchAction = "";
  public static  GameHelper s_gpgHelper;
  public static  GoogleApiClient s_saveGameClient;
  public static  DashBillingService s_billingService;

  private static Context  s_appContext;
  private static ActivityGame    s_activity;
  final static   Object s_datalock  = new Object();	// Used to lock during backup/restore

  private String m_gpgAdditionalScopes[];
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Runs after the base context is attached, so classes in secondary dex files can be loaded
    // from then on.
    MultiDex.install(this);
  }
  public static final Context GetAppContext()
  {
    return s_appContext;
  }

  public static final Object GetDataLock()
  {
    return s_datalock;
  }

  /* Retrieves the AdvertisingID and AndroidID off the main thread and passes them to SLGlobal
   */
  private static void GetIDsAndInitializeHLSDK()
  {
    // The work runs on a background thread because getAdvertisingIdInfo blocks and must not run on
    // the main thread.
    ExecutorService executorService = Executors.newSingleThreadExecutor();

    executorService.execute(() ->
    {
      String advertisingID   = null;
      String androidID       = null;
      boolean limitAdTracking = false;

      try
      {
        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GetAppContext());
        androidID = Settings.Secure.getString(GetAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        advertisingID = adInfo.getId();
        limitAdTracking = adInfo.isLimitAdTrackingEnabled();

        HLOutput.Log(HLDebug.TAG_GENERAL, "ADVERTISING_ID = " + advertisingID);
        HLOutput.Log(HLDebug.TAG_GENERAL, "ANDROID_ID = " + androidID);
        HLOutput.Log(HLDebug.TAG_GENERAL, "LIMIT_AD_TRACKING = " + limitAdTracking);
      }
      catch (Exception e)
      {
        HLOutput.Log(HLDebug.TAG_GENERAL, "Failed to get AdvertisingID or AndroidID " + e);
        // After a failure the IDs saved by an earlier session are used, and kept.
        SLGlobal.RestoreIDs();
        KeysListener.registerKeys(SLGlobal.GetAdvertisingID(), SLGlobal.GetLimitAdTracking());
        return;
      }
      SLGlobal.SetIDs(androidID, advertisingID, limitAdTracking);
      KeysListener.registerKeys(advertisingID, limitAdTracking);
    });
    executorService.shutdown();
  }

  public final static ActivityGame GetActivity()
  {
    return s_activity;
  }

  /**
   * Needs GetActivity to be non-null, so use it only after onCreate has called InitialiseGlobals.
   * The preferences file is named after the package.
   */
  public static SharedPreferences GetPreferences()
  {
      return GetActivity().getSharedPreferences(GetAppContext().getPackageName(), Context.MODE_PRIVATE);
  }

  private void InitImmersiveMode()
  {
    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
      @Override
      public void onSystemUiVisibilityChange(int visibility) {
        // When the system bars come back and the fullscreen flag is cleared, immersive mode is
        // requested again.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
          TryImmersiveMode();
        }
      }
    });
  }
  private void InitialiseGlobals()
  {
    s_activity = this;
    s_appContext = getApplicationContext();

    try {
      // Reads BuildType from the manifest meta-data. A missing bundle or key throws inside the
      // try, which leaves the default build type in place.
      ApplicationInfo app = s_appContext.getPackageManager().getApplicationInfo(s_appContext.getPackageName(), PackageManager.GET_META_DATA);
      if (app != null) {
        Bundle bundle = app.metaData;
        BuildInfo.SetBuildType(bundle.getString("BuildType"));
      }
    }
    catch (Exception ex) {

    }

  }

  private void TryImmersiveMode()
  {
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 9001:
        s_gpgHelper.onActivityResult(requestCode, resultCode, data);
        break;
      case ReturnCodes.RC_VIEW_ACHIEVEMENTS:

        // A reconnect-required result signs the player out of Google Play.
        if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
          HLOutput.Log(HLDebug.TAG_GOOGLE_PLAY, "RC_VIEW_ACHIEVEMENTS result == RESULT_RECONNECT_REQUIRED");
          GooglePlayInterface.GPLogout(true);
        }
        else {
          HLOutput.Log(HLDebug.TAG_GOOGLE_PLAY, "RC_VIEW_ACHIEVEMENTS result == code:" + resultCode);
        }
        break;
      case ReturnCodes.RC_SOCIAL_SHARE:
        // Completion is always reported as "true", whatever resultCode says.
        UnityPlayer.UnitySendMessage("Community", "OnShareMessageComplete", "true");
        break;
      default:
        HLOutput.Log(HLDebug.TAG_GENERAL, "Potentially unhandled activity result - req = "+requestCode+" - may not be important!");
        break;

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    UnityPIayerNativeActivity.Init(this);
		
    /******************************************************************************
     * Add HLSDK modules that you require to your application.
     *****************************************************************************/
    AddActivityModule(new HLUnityCore());
    // Every module is registered before super.onCreate runs. Add new modules above that call.
    AddActivityModule(new HLCrashReport());
    AddActivityModule(new HLNotifications());
    AddActivityModule(new HLAdvertisement());
    AddActivityModule(new HLWebView());
    AddActivityModule(new  HLCompliance());

    super.onCreate(savedInstanceState);

    // Must precede GetIDsAndInitializeHLSDK, whose worker thread reads GetAppContext.
    InitialiseGlobals();
    PropellerSDK.setGameActivity(this);
    GetIDsAndInitializeHLSDK();
    s_billingService = new DashBillingService();
    s_billingService.Initialise(this);


    //Initialises connection to google play
    s_gpgHelper = new GameHelper();
    s_gpgHelper.enableDebugLog(SLGlobal.isDEBUG(), HLDebug.TAG_GOOGLE_PLAY);
    s_gpgHelper.setup(this, 3, m_gpgAdditionalScopes);
    s_saveGameClient = s_gpgHelper.getSaveGameClient();

    //Permits all operations on the main thread
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);

    InitImmersiveMode();


    SLPermissionsManager.s_isDebug=SLGlobal.isDEBUG();

  }

  @Override
  protected void onDestroy()
  {
    s_billingService.ShutDown();
    super.onDestroy();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    SessionListener.changedToBackGround();
  }


  @Override
  protected void onResume()
  {
    super.onResume();
    SessionListener.changedToForeGround();
  }


    @Override
    public void onSignInFailed() {
        GooglePlayInterface.GPNotifySignIn(false);
    }

    @Override
    public void onSignInSucceeded() {
        GooglePlayInterface.GPNotifySignIn(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // s_gpgHelper is created in onCreate, which always runs before onStart, so it is non-null
        // here.
        s_gpgHelper.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        s_gpgHelper.onStop();
    }



  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    if (hasFocus) {
      // Immersive flags are reapplied each time the window regains focus.
      TryImmersiveMode();
    }
  }
}
