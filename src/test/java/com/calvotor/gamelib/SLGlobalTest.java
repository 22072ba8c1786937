/*
 * Checks device ids, core calls from the engine, and device calls against a game activity under
 * Robolectric. The first test saves ids in preferences and expects the start to restore and keep
 * them. The second covers an alert, the clipboard, battery health, locale indexes, the wallpaper
 * folder and a checksum over native libraries. The last uses onlyOtherApp so that only another
 * app's screen resolves the home intent.
 */
package com.calvotor.gamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;

import hardlight.hlcore.HLHealthMonitor;
import hardlight.hlcore.HLUnityCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

/** Device ids, and core and device calls. */
@RunWith(RobolectricTestRunner.class)
public class SLGlobalTest
{
  @Test
  public void withoutPlayServicesTheSavedIdsAreRestoredAndKept() throws Exception
  {
    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    // commit writes before the activity starts, so the start finds the saved values.
    prefs.edit().putString("advertising_id_key", "ad-1").putBoolean("advertising_lat_key", false)
        .putString("android_id_key", "and-1").commit();
    Robolectric.buildActivity(ActivityGame.class).setup();
    // Statics outlive a test, so this waits for the saved id itself, then a moment for any overwrite.
    for (int i = 0; i < 300 && !"and-1".equals(SLGlobal.GetAndroidID()); i++)
      Thread.sleep(50);
    Thread.sleep(100);

    assertEquals("ad-1", SLGlobal.GetAdvertisingID());
    assertEquals("and-1", SLGlobal.GetAndroidID());
    assertFalse(SLGlobal.GetLimitAdTracking());
    // The saved advertising id must still be stored after the start.
    assertEquals("ad-1", prefs.getString("advertising_id_key", null));
  }

  @Test
  public void coreCallsAnswerUnity() throws Exception
  {
    ActivityGame game = Robolectric.buildActivity(ActivityGame.class).setup().get();
    HLUnityCore.AlertWindow("Saved", "Your progress is saved.", "OK");
    // The message shown must be the one passed in.
    assertEquals("Your progress is saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

    SLGlobal.CopyToClipboard("RING-42");
    ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("RING-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
    HLHealthMonitor.Start();
    // A level of 45 on a scale of 50 is 45 * 100 / 50 = 90 percent, the value the health data must
    // start with.
    assertTrue(HLHealthMonitor.GetHealthData().startsWith("90,"));

    // The default locale is global to the JVM, so it is restored in finally for other tests.
    Locale locale = Locale.getDefault();
    try {
      Locale.setDefault(Locale.JAPAN);
      // The test fixes the index returned for Japanese, British English and Brazilian Portuguese
      // locales.
      assertEquals(3, SLGlobal.GetCurrentLocale());
      assertEquals("JPN", SLGlobal.GetISOLocale_ThreeDigit());
      Locale.setDefault(Locale.UK);
      assertEquals(0, SLGlobal.GetCurrentLocale());
      Locale.setDefault(new Locale("pt", "BR"));
      assertEquals(2, SLGlobal.GetCurrentLocale());
    } finally {
      Locale.setDefault(locale);
    }
    assertTrue(SLGlobal.FindWallpaperSaveDir().endsWith("/SonicDash/"));

    java.io.File lib = new java.io.File(game.getDataDir(), "lib");
    lib.mkdirs();
    // libb is written before liba, yet the expected sum covers "abc" then "def", so the checksum
    // must read the libraries in name order and join their bytes.
    java.nio.file.Files.writeString(new java.io.File(lib, "libb.so").toPath(), "def");
    java.nio.file.Files.writeString(new java.io.File(lib, "liba.so").toPath(), "abc");
    game.getApplicationInfo().nativeLibraryDir = lib.getPath();
    java.util.zip.CRC32 crc = new java.util.zip.CRC32();
    crc.update("abcdef".getBytes());
    // CRC32 gives a long holding 32 bits; the cast keeps those bits for comparison with the int
    // result.
    assertEquals((int) crc.getValue(), HLUnityCore.Unity_CalculateApplicationChecksum());
  }

  /** Makes Android check that started activities resolve, with this one from another app. */
  static void onlyOtherApp(String action, String category, String scheme) throws Exception
  {
    Context app = RuntimeEnvironment.getApplication();
    // With this on, starting an intent that no activity resolves throws instead of being recorded.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    ComponentName other = new ComponentName("com.android.other", "com.android.other.Screen");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
    IntentFilter filter = new IntentFilter(action);
    if (category != null) filter.addCategory(category);
    if (scheme != null) filter.addDataScheme(scheme);
    // Implicit starts resolve only against filters that include the default category.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
  }

  @Test
  public void forceMinimizeReachesTheHomeScreen() throws Exception
  {
    Robolectric.buildActivity(ActivityGame.class).setup();
    onlyOtherApp(Intent.ACTION_MAIN, Intent.CATEGORY_HOME, null);
    SLGlobal.ForceMinimize();
    Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    // The home intent must name no package, so it resolves to another app's screen.
    assertNull(home.getPackage());
  }
}
