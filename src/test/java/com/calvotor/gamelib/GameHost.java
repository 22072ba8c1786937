/*
 * Drives the game as a device would: it starts two local servers, gives the app a native library
 * folder and a battery state, then launches the launcher activity and prints its modules. Each
 * later line of the calls file is either a fixed verb (wait, back, finish, pause, resume, allow,
 * deny, tap) or a reflective call or constructor, optionally bound to a name. After every line the
 * main looper is drained and report prints what appeared: activities started or finished,
 * notifications, toasts and dialogs. m_screens is a stack of activity controllers that launch,
 * closeIfFinishing and startScreens keep in step with what the app starts and finishes. evaluate,
 * arguments, value, convert and call together parse a call and pick the first member whose
 * parameters accept the parsed arguments.
 */
package com.calvotor.gamelib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host example: starts the game as Android does from the manifest, then plays Unity's part
 * from the calls file named by -Dcalls (one call a line, see README) and prints what each line
 * caused. Run by `mvn -q -Pstart test -Dcalls=FILE`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost
{
  /** An activity that was started and the request code it was started with. */
  private static final class Screen
  {
    /**
     * Drives the lifecycle of this activity.
     */
    final ActivityController<? extends Activity> controller;
    /**
     * -1 when nothing waits for a result; closeIfFinishing hands a result back only when this is 0
     * or more.
     */
    final int requestCode;

    Screen(ActivityController<? extends Activity> controller, int requestCode)
    {
      this.controller = controller;
      this.requestCode = requestCode;
    }
  }

  /**
   * Activities in start order; the last entry is the front, and top, closeIfFinishing and the
   * pause and resume lines all work on it.
   */
  private final List<Screen> m_screens = new ArrayList<>();
  /**
   * Values bound by `name = call` lines; value checks here first, so a bound name hides
   * "activity", "context" and any literal with the same text.
   */
  private final Map<String, Object> m_names = new HashMap<>();
  /**
   * Notifications already printed, so report prints each one once.
   */
  private final Set<Notification> m_seenNotifications = new HashSet<>();
  /**
   * Number of toasts already seen; report treats entries beyond this count as new.
   */
  private int m_seenToasts;
  /**
   * Index of the next dialog to print in the shown-dialogs list.
   */
  private int m_seenDialogs;
  /**
   * Last permission request started; allow and deny answer it, and before any request they fail,
   * which run prints as a "! " line.
   */
  private Intent m_permissionRequest;

  @Test
  public void run() throws Exception
  {
    // Without this property only the start and its report are printed.
    String calls = System.getProperty("calls");
    example.sg.SGServer.start(); // the SG agent's servers
    example.sdk.MetricsServer.start(8421); // the HLSDK metrics server
    // The app's native library folder (Unity's libraries on a device; none here).
    java.io.File lib = new java.io.File(RuntimeEnvironment.getApplication().getDataDir(), "lib");
    // The folder must exist before its path is given to the app.
    lib.mkdirs();
    RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = lib.getPath();
    // Android keeps the battery's state as a sticky broadcast.
    RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
    // Built like the launcher's intent, so the activity sees the same action and category as on a
    // device; -1 because nothing waits for its result.
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(RuntimeEnvironment.getApplication(), ActivityGame.class.getName());
    launch(ActivityGame.class, launch, -1);
    printModules(top());
    report();
    if (calls == null || calls.isEmpty())
      return;
    // Blank lines and lines starting with # are skipped; every other line is echoed with "> "
    // before it runs.
    for (String line : Files.readAllLines(Paths.get(calls))) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#"))
        continue;
      System.out.println("> " + line);
      try {
        execute(line);
      } catch (Throwable e) {
        // Reflective calls wrap what the member threw, so the cause is printed instead of the
        // wrapper; the loop then goes on with the next line.
        Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
        System.out.println("! " + cause);
      }
      // Runs what the line posted to the main thread before the report looks for its effects.
      ShadowLooper.idleMainLooper();
      report();
    }
  }

  // ---- the activities in front ----

  private Activity top()
  {
    // Null when no activity is open; back and finish then fail with a null pointer, which run
    // prints.
    return m_screens.isEmpty() ? null : m_screens.get(m_screens.size() - 1).controller.get();
  }

  private void launch(Class<? extends Activity> type, Intent intent, int requestCode)
  {
    // The activity in front is paused and stopped first, as Android does when another covers it.
    if (!m_screens.isEmpty())
      m_screens.get(m_screens.size() - 1).controller.pause().stop();
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
    // Pushed before onCreate runs, so an activity that finishes there is still on the stack and
    // the next closeIfFinishing pops it and resumes the one below.
    m_screens.add(new Screen(controller, requestCode));
    // Android goes no further than onCreate with an activity that finished there.
    if (controller.create().get().isFinishing()) {
      System.out.println("  activity " + type.getName() + ": created");
      return;
    }
    // Full path to a resumed front activity, ending with the top-resumed state.
    controller.start().postCreate(null).resume().visible().topActivityResumed(true);
    System.out.println("  activity " + type.getName() + ": created, started, resumed");
  }

  private void printModules(Activity activity) throws Exception
  {
    // Walks up the class chain because the module list is declared in a base class, not in the
    // activity's own class.
    for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (field.getName().equals("m_activityModules")) {
          field.setAccessible(true);
          List<String> names = new ArrayList<>();
          for (Object module : (List<?>) field.get(activity))
            names.add(module.getClass().getSimpleName());
          System.out.println("  modules: " + String.join(", ", names));
        }
      }
    }
  }

  /** Closes the screen in front when it is finishing, handing its result to the one below. */
  private void closeIfFinishing()
  {
    // Callers check that the stack is not empty first.
    Screen screen = m_screens.get(m_screens.size() - 1);
    Activity activity = screen.controller.get();
    if (!activity.isFinishing())
      return;
    ShadowActivity shadow = shadowOf(activity);
    // Torn down completely before removal, so the activity ends with onDestroy.
    screen.controller.pause().stop().destroy();
    m_screens.remove(m_screens.size() - 1);
    System.out.println("  activity " + activity.getClass().getName() + ": finished, result " + shadow.getResultCode()
        + extras(shadow.getResultIntent()));
    if (m_screens.isEmpty())
      return;
    Screen below = m_screens.get(m_screens.size() - 1);
    // Only a screen started for a result hands it back; the result is matched by the intent that
    // started the screen, and the code and data reach the lower activity's onActivityResult.
    if (screen.requestCode >= 0)
      shadowOf(below.controller.get()).receiveResult(screen.controller.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    // Undoes the pause and stop that launch applied when this screen covered the one below.
    below.controller.restart().resume();
  }

  // ---- what a line caused ----

  private void report()
  {
    // A screen brought to the front may start another at once.
    for (int round = 0; round < 10; round++)
      if (!startScreens())
        break;
    // A front activity that finished during the line is closed here and its result handed down.
    if (!m_screens.isEmpty())
      closeIfFinishing();

    NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    for (Notification notification : shadowOf(notifications).getAllNotifications()) {
      // add returns false for a notification already in the set, so each is printed once.
      if (m_seenNotifications.add(notification))
        System.out.println("  notification posted: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
            + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " (channel " + notification.getChannelId() + ")");
    }
    List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
    // Only the newest toast's text is printed: with three new toasts the count jumps from 0 to 3
    // and just the third text appears.
    if (toasts.size() > m_seenToasts) {
      m_seenToasts = toasts.size();
      System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
    }
    List<Dialog> dialogs = ShadowDialog.getShownDialogs();
    for (; m_seenDialogs < dialogs.size(); m_seenDialogs++) {
      Dialog dialog = dialogs.get(m_seenDialogs);
      // Only alert dialogs have a message to show; other dialogs print just their class name.
      String text = dialog instanceof android.app.AlertDialog ? String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()) : "";
      System.out.println("  dialog shown: " + dialog.getClass().getSimpleName() + " " + text);
    }
  }

  /** Brings the activities started since the last look to the front; false when there were none. */
  private boolean startScreens()
  {
    // An activity's start is listed twice (with its request code, and among all starts).
    List<ShadowActivity.IntentForResult> withCode = new ArrayList<>();
    // Capped at ten per round; the loop also stops at the first empty answer.
    for (int i = 0; i < 10 && !m_screens.isEmpty(); i++) {
      ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
      if (started == null)
        break;
      withCode.add(started);
    }
    List<Intent> listed = new ArrayList<>();
    // Intents started for a result, to be matched off against the app-wide list below.
    withCode.forEach(screen -> listed.add(screen.intent));
    List<Intent> others = new ArrayList<>();
    Intent started;
    while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
      Intent any = started;
      // Each app-wide start that matches one already taken (same object or an equal filter) is
      // struck once, so it is not launched twice; the rest launch with -1. Example:
      // startActivityForResult(A, 5) then startActivity(B) gives withCode [A/5] and others [B].
      if (!listed.removeIf(intent -> intent == any || intent.filterEquals(any)))
        others.add(started);
    }
    // A screen that finished as it started another is gone before the new one comes to the front.
    if (!m_screens.isEmpty())
      closeIfFinishing();
    for (ShadowActivity.IntentForResult screen : withCode)
      onStarted(screen.intent, screen.requestCode);
    for (Intent intent : others)
      onStarted(intent, -1);
    // True makes report run another round, since a screen just launched may start one more.
    return !withCode.isEmpty() || !others.isEmpty();
  }

  @SuppressWarnings("unchecked")
  private void onStarted(Intent intent, int requestCode)
  {
    System.out.println("  activity started: " + intent + extras(intent) + (requestCode >= 0 ? " for result " + requestCode : ""));
    if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()))
      m_permissionRequest = intent;
    ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
    // An explicit component wins; otherwise the package manager resolves the intent; when neither
    // yields a class, nothing is launched.
    String name = intent.getComponent() != null ? intent.getComponent().getClassName()
        : info != null && info.activityInfo != null ? info.activityInfo.name : null;
    if (name == null)
      return;
    try {
      Class<?> type = Class.forName(name);
      // A resolved class that is not an activity is ignored.
      if (Activity.class.isAssignableFrom(type))
        launch((Class<? extends Activity>) type, intent, requestCode);
    } catch (ClassNotFoundException e) {
      System.out.println("  (no screen " + name + " here)");
    }
  }

  private static String extras(Intent intent)
  {
    // Empty text when there are no extras, so callers can append the result unconditionally.
    if (intent == null || intent.getExtras() == null)
      return "";
    Bundle extras = intent.getExtras();
    StringBuilder text = new StringBuilder(" extras {");
    for (String key : extras.keySet()) {
      Object value = extras.get(key);
      // Arrays are listed item by item; other values use their own toString.
      text.append(' ').append(key).append('=').append(value != null && value.getClass().isArray() ? arrayText(value) : value);
    }
    return text.append(" }").toString();
  }

  private static String arrayText(Object array)
  {
    List<Object> items = new ArrayList<>();
    // java.lang.reflect.Array handles primitive arrays too, so an int array {1, 2} prints as "[1,
    // 2]".
    for (int i = 0; i < Array.getLength(array); i++)
      items.add(Array.get(array, i));
    return items.toString();
  }

  // ---- the lines ----

  private void execute(String line) throws Exception
  {
    // Fixed verbs take the first word; tap takes the rest of the line, so "tap Not now" taps the
    // button "Not now".
    String[] word = line.split("\\s+");
    switch (word[0]) {
      case "wait": waitFor(Long.parseLong(word[1])); return;
      case "back": top().onBackPressed(); return;
      case "finish": top().finish(); return;
      // pause and resume act on the front screen without popping it; on an empty stack they fail.
      case "pause": m_screens.get(m_screens.size() - 1).controller.pause().stop(); return;
      case "resume": m_screens.get(m_screens.size() - 1).controller.restart().resume(); return;
      case "allow": case "deny": answerPermissions(word[0].equals("allow")); return;
      case "tap": tap(line.substring(3).trim()); return;
      default:
    }
    String target = null;
    int equals = line.indexOf('=');
    // A binding needs an identifier before the first '='; in f("a=b") the text before '=' is not
    // one, so the whole line is evaluated as a call.
    if (equals > 0 && line.substring(0, equals).trim().matches("[A-Za-z_]\\w*")) {
      target = line.substring(0, equals).trim();
      line = line.substring(equals + 1).trim();
    }
    Object result = evaluate(line);
    if (target != null)
      m_names.put(target, result);
    // Void.TYPE marks a void member, so nothing is printed, while a null returned by a non-void
    // member prints "< null".
    if (result != Void.TYPE)
      System.out.println("< " + (result != null && result.getClass().isArray() ? arrayText(result) : result));
  }

  /** Advances the clock in steps, running the main looper, background threads and due alarms. */
  private void waitFor(long ms) throws InterruptedException
  {
    AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    ShadowAlarmManager shadowAlarms = shadowOf(alarms);
    // The step is ms clamped to 1..100; wait 250 runs three steps of 100 and so advances the clock
    // 300 ms, and wait 0 does nothing.
    long step = Math.max(1, Math.min(ms, 100));
    for (long done = 0; done < ms; done += step) {
      // A real sleep of at most 20 ms per step gives background threads time to run.
      Thread.sleep(Math.min(step, 20));
      ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
      // Iterates a copy, since firing an alarm may change the scheduled list.
      for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowAlarms.getScheduledAlarms())) {
        boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
        // Wall-clock alarm types compare against the current time, the others against elapsed time
        // since boot.
        long now = wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
        if (alarm.triggerAtTime <= now) {
          System.out.println("  alarm due: " + alarm.operation);
          shadowAlarms.fireAlarm(alarm);
          ShadowLooper.idleMainLooper();
        }
      }
    }
  }

  /** Taps the button with this text on the dialog in front, as the person would. */
  private static void tap(String text)
  {
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Only the three standard buttons of a showing alert dialog are looked at, and the text must
    // match exactly.
    if (dialog instanceof android.app.AlertDialog && dialog.isShowing())
      for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
        Button button = ((android.app.AlertDialog) dialog).getButton(which);
        if (button != null && text.contentEquals(button.getText())) {
          button.performClick();
          return;
        }
      }
    // Also thrown when no alert dialog is showing.
    throw new IllegalStateException("no button " + text + " in front");
  }

  /** Answers Android's permission dialog for the last request, as the person would. */
  private void answerPermissions(boolean allow)
  {
    String[] names = m_permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    int[] results = new int[names.length];
    // Every requested permission gets the same answer.
    Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
    if (allow)
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
    // The answer goes to the front activity with the request's own intent, the shape Android uses
    // for permission results.
    shadowOf(top()).receiveResult(m_permissionRequest, Activity.RESULT_OK, new Intent()
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
  }

  private Object evaluate(String expression) throws Exception
  {
    if (expression.startsWith("new ")) {
      int open = expression.indexOf('(');
      // "new pkg.Type(args)": the text between "new " and the first parenthesis is the class name,
      // and every declared constructor is a candidate.
      Class<?> type = Class.forName(expression.substring(4, open).trim());
      Object[] args = arguments(expression.substring(open + 1, expression.lastIndexOf(')')));
      return call(type, null, type.getDeclaredConstructors(), args);
    }
    int open = expression.indexOf('(');
    // The first '(' and the last ')' bound the arguments, so in a.f(b.g(1)) the path is "a.f" and
    // the argument text is "b.g(1)".
    String path = expression.substring(0, open).trim();
    Object[] args = arguments(expression.substring(open + 1, expression.lastIndexOf(')')));
    int dot = path.lastIndexOf('.');
    String owner = path.substring(0, dot);
    String name = path.substring(dot + 1);
    // The owner is an object when it is a bound name, "activity" or "context"; otherwise it is
    // read as a class name and only static methods qualify.
    Object instance = value(owner, true);
    Class<?> type = instance != null ? instance.getClass() : Class.forName(owner);
    List<Method> methods = new ArrayList<>();
    // Methods come from the class and then its superclasses, so a subclass's declaration is tried
    // before the one it overrides.
    for (Class<?> c = type; c != null; c = c.getSuperclass())
      for (Method method : c.getDeclaredMethods())
        if (method.getName().equals(name) && (instance != null || Modifier.isStatic(method.getModifiers())))
          methods.add(method);
    return call(type, instance, methods.toArray(new Executable[0]), args);
  }

  private static Object call(Class<?> type, Object instance, Executable[] candidates, Object[] args) throws Exception
  {
    // The first candidate whose parameters accept the arguments is used; when several overloads
    // accept them, the order reflection lists them in decides.
    for (Executable candidate : candidates) {
      Object[] converted = convert(candidate.getParameterTypes(), args);
      if (converted == null)
        continue;
      candidate.setAccessible(true);
      if (candidate instanceof Constructor)
        return ((Constructor<?>) candidate).newInstance(converted);
      Method method = (Method) candidate;
      Object result = method.invoke(instance, converted);
      // Void.TYPE stands for a void result so execute can tell it apart from a returned null.
      return method.getReturnType() == void.class ? Void.TYPE : result;
    }
    throw new NoSuchMethodException(type.getName() + " has no member that takes " + Arrays.toString(args));
  }

  /**
   * Maps each primitive to its wrapper, so convert can check and narrow arguments against
   * primitive parameters.
   */
  private static final Map<Class<?>, Class<?>> BOXES = Map.of(int.class, Integer.class, long.class, Long.class,
      float.class, Float.class, double.class, Double.class, boolean.class, Boolean.class, short.class, Short.class,
      byte.class, Byte.class, char.class, Character.class);

  /**
   * Zero values returned by a proxy for primitive return types, since a null there would fail on
   * unboxing; reference and void returns get null.
   */
  private static final Map<Class<?>, Object> DEFAULTS = Map.of(int.class, 0, long.class, 0L, float.class, 0f,
      double.class, 0d, boolean.class, false, short.class, (short) 0, byte.class, (byte) 0, char.class, '\0');

  private static Object[] convert(Class<?>[] types, Object[] args)
  {
    // A member with a different number of parameters never matches.
    if (types.length != args.length)
      return null;
    Object[] out = new Object[args.length];
    for (int i = 0; i < args.length; i++) {
      Class<?> type = types[i].isPrimitive() ? BOXES.get(types[i]) : types[i];
      Object arg = args[i];
      if (arg == null) {
        // Null fits any reference parameter but no primitive one.
        if (types[i].isPrimitive())
          return null;
      } else if (arg instanceof Number && Number.class.isAssignableFrom(type)) {
        Number n = (Number) arg;
        if (type == Integer.class) arg = n.intValue();
        else if (type == Long.class) arg = n.longValue();
        else if (type == Float.class) arg = n.floatValue();
        else if (type == Double.class) arg = n.doubleValue();
        else if (type == Short.class) arg = n.shortValue();
        else if (type == Byte.class) arg = n.byteValue();
        // A decimal never matches an integral parameter.
        if ((type == Integer.class || type == Long.class || type == Short.class || type == Byte.class) && n instanceof Double)
          return null;
        // A whole number that doesn't fit the parameter's type doesn't match this member.
        if ((type == Integer.class || type == Short.class || type == Byte.class) && ((Number) arg).longValue() != n.longValue())
          return null;
      } else if (arg instanceof Items && types[i].isArray()) {
        // "[1, 2]" for an int array: each item is converted against the component type and then
        // stored, unboxed, into a new array; nested brackets recurse.
        Object[] items = ((Items) arg).items;
        Class<?>[] component = new Class<?>[items.length];
        Arrays.fill(component, types[i].getComponentType());
        Object[] converted = convert(component, items);
        if (converted == null)
          return null;
        arg = Array.newInstance(types[i].getComponentType(), items.length);
        for (int k = 0; k < items.length; k++)
          Array.set(arg, k, converted[k]);
      } else if (!type.isInstance(arg)) {
        return null;
      }
      out[i] = arg;
    }
    return out;
  }

  private Object[] arguments(String text) throws Exception
  {
    List<Object> values = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    boolean quoted = false;
    int depth = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Inside quotes a backslash and the next character are copied together, so an escaped quote
      // does not end the string.
      if (c == '\\' && quoted && i + 1 < text.length()) {
        current.append(c).append(text.charAt(++i));
        continue;
      }
      if (c == '"')
        quoted = !quoted;
      if (!quoted && (c == '(' || c == '[')) depth++;
      if (!quoted && (c == ')' || c == ']')) depth--;
      // Only commas outside quotes and outside nested parentheses or brackets split arguments.
      if (c == ',' && !quoted && depth == 0) {
        values.add(value(current.toString().trim(), false));
        current.setLength(0);
      } else {
        current.append(c);
      }
    }
    // Empty argument text gives no arguments, so f() calls a member with no parameters.
    if (!current.toString().trim().isEmpty())
      values.add(value(current.toString().trim(), false));
    return values.toArray();
  }

  /** An argument's value; with asTarget, null when the text names a class rather than an object. */
  private Object value(String text, boolean asTarget) throws Exception
  {
    // Bound names come first, then "activity" and "context".
    if (m_names.containsKey(text))
      return m_names.get(text);
    if (text.equals("activity"))
      return top();
    if (text.equals("context"))
      return RuntimeEnvironment.getApplication();
    // With asTarget, any other text is left to be read as a class name.
    if (asTarget)
      return null;
    // Quoted text loses its quotes, and the escapes \n, \" and \\ are turned into their
    // characters.
    if (text.startsWith("\"") && text.endsWith("\"") && text.length() >= 2)
      return text.substring(1, text.length() - 1).replace("\\n", "\n").replace("\\\"", "\"").replace("\\\\", "\\");
    if (text.equals("null"))
      return null;
    if (text.equals("true") || text.equals("false"))
      return Boolean.valueOf(text);
    if (text.startsWith("[") && text.endsWith("]"))
      return new Items(arguments(text.substring(1, text.length() - 1)));
    if (text.startsWith("class:"))
      return Class.forName(text.substring(6));
    if (text.startsWith("proxy:"))
      return proxy(Class.forName(text.substring(6)));
    // Checked after strings, so a quoted "(" stays text; each nested call runs as soon as its
    // argument is parsed.
    if (text.contains("(") || text.startsWith("new "))
      return evaluate(text);
    // Whole numbers become Long and decimals Double, with any suffix dropped; convert narrows them
    // to the parameter type later.
    if (text.matches("-?\\d+[lL]?"))
      return Long.parseLong(text.replaceAll("[lL]", ""));
    if (text.matches("-?\\d*\\.\\d+[fFdD]?"))
      return Double.parseDouble(text.replaceAll("[fFdD]", ""));
    throw new IllegalArgumentException("unknown argument " + text);
  }

  /** An array argument, `[a, b]`, made into the array type that the member takes. */
  private static final class Items
  {
    /**
     * Kept raw until convert knows which array type the parameter needs.
     */
    final Object[] items;

    Items(Object[] items) { this.items = items; }
  }

  /** A value as C# would read it: lists and arrays item by item, a plain data object by its getters. */
  private static String describe(Object value)
  {
    // Object arrays are handled as lists; primitive arrays go on to arrayText below.
    if (value != null && value.getClass().isArray() && !value.getClass().getComponentType().isPrimitive())
      value = Arrays.asList((Object[]) value);
    if (value instanceof List) {
      List<String> items = new ArrayList<>();
      for (Object item : (List<?>) value)
        items.add(describe(item));
      return items.toString();
    }
    try {
      Map<String, Object> fields = new TreeMap<>();
      // Only a direct subclass of Object that keeps Object's toString is described by its public,
      // non-static, parameterless get methods declared on the class itself.
      if (value != null && value.getClass().getSuperclass() == Object.class
          && value.getClass().getMethod("toString").getDeclaringClass() == Object.class)
        for (Method getter : value.getClass().getDeclaredMethods())
          if (getter.getName().startsWith("get") && getter.getParameterCount() == 0 && Modifier.isPublic(getter.getModifiers())
              && !Modifier.isStatic(getter.getModifiers())) {
            Object field = getter.invoke(value);
            // Keys drop "get" and are sorted by the TreeMap; getId()=3 and getName()="x" on a
            // class Thing give "Thing{Id=3, Name=x}".
            fields.put(getter.getName().substring(3), field instanceof List ? describe(field) : field);
          }
      if (fields.isEmpty())
        return value != null && value.getClass().isArray() ? arrayText(value) : String.valueOf(value);
      return value.getClass().getSimpleName() + fields;
    } catch (ReflectiveOperationException e) {
      return String.valueOf(value);
    }
  }

  private static Object proxy(Class<?> type)
  {
    // Implements one interface; toString, hashCode and equals are answered here, so a proxy can be
    // printed and used as a key without a log line.
    return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
      switch (method.getName()) {
        case "toString": return "proxy:" + type.getName();
        case "hashCode": return System.identityHashCode(self);
        case "equals": return self == args[0];
        default:
      }
      System.out.println("  proxy " + type.getSimpleName() + "." + method.getName()
          + (args == null ? "()" : describe(Arrays.asList(args)).replaceFirst("^\\[(.*)\\]$", "($1)")));
      return DEFAULTS.get(method.getReturnType());
    });
  }
}
