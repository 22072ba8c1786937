/*
 * Checks that crash reporting passes Unity errors and native HLOutput errors to Crashlytics as
 * Throwables while its service runs, and passes nothing after it stops. It also checks how a line
 * of a Unity stack trace becomes a Java stack frame.
 */
package hardlight.hlcrashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.calvotor.gamelib.ActivityGame;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hardlight.hlcore.HLOutput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Crash reports. */
@RunWith(RobolectricTestRunner.class)
public class HLCrashReportTest
{
  @Test
  public void unityErrorsAndNativeErrorsAreRecorded()
  {
    Robolectric.buildActivity(ActivityGame.class).setup();
    List<Throwable> recorded = FirebaseCrashlytics.getInstance().exceptions;
    // The recorded list outlives the test, so it is emptied before the service starts. Exactly two
    // entries should remain: the Unity error and the first native one.
    recorded.clear();
    HLCrashReport.Unity_StartService();
    HLCrashReport.Unity_LogError("NullReferenceException: ring",
        "Game.Player:Update () (at Assets/Scripts/Player.cs:42)\nno frame here");
    HLOutput.LogError("native", "texture missing");
    HLCrashReport.Unity_StopService();
    HLOutput.LogError("native", "not forwarded");

    assertEquals(2, recorded.size());
    StackTraceElement frame = recorded.get(0).getStackTrace()[0];
    assertEquals("Game.Player", frame.getClassName());
    assertEquals("Update ()", frame.getMethodName());
    assertEquals("Player.cs", frame.getFileName());
    assertEquals(42, frame.getLineNumber());
    assertEquals("no frame here", recorded.get(0).getStackTrace()[1].getClassName());
    assertEquals("texture missing", recorded.get(1).getMessage());
    assertNotEquals("hardlight.hlcore.HLOutput", recorded.get(1).getStackTrace()[0].getClassName());
    StackTraceElement[] here = new Throwable().getStackTrace();
    StackTraceElement[] logged = recorded.get(1).getStackTrace();
    assertEquals(here[here.length - 1], logged[logged.length - 1]);
  }
}
