// Stand-in for Firebase Crashlytics (a crash service, not served): records what it is given in
// memory and prints it, as a report would carry it.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics
{
  private static final FirebaseCrashlytics s_instance = new FirebaseCrashlytics();

  /**
   * These public records exist only in this stub, for reading back what was sent; the real
   * Crashlytics exposes no such fields.
   */
  public final Map<String, Object> customKeys = new LinkedHashMap<>();
  public final List<String> logs = new ArrayList<>();
  public final List<Throwable> exceptions = new ArrayList<>();
  public String userId;

  public static FirebaseCrashlytics getInstance() { return s_instance; }

  private void key(String key, Object value) {
    customKeys.put(key, value);
    System.out.println("Crashlytics key " + key + " = " + value);
  }

  public void setCustomKey(String key, boolean value) { key(key, value); }
  public void setCustomKey(String key, float value) { key(key, value); }
  public void setCustomKey(String key, int value) { key(key, value); }
  public void setCustomKey(String key, String value) { key(key, value); }

  public void setUserId(String id) {
    userId = id;
    System.out.println("Crashlytics user " + id);
  }

  public void recordException(Throwable throwable) {
    exceptions.add(throwable);
    System.out.println("Crashlytics exception " + throwable);
  }

  public void log(String message) {
    logs.add(message);
    System.out.println("Crashlytics log " + message);
  }
}
