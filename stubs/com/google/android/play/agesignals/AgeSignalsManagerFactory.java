// Stand-in for Google Play's Age Signals client (the Play Store's age service, not served): the
// Play Store is not on this device, so each request fails as it does on a device without it.
package com.google.android.play.agesignals;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AgeSignalsManagerFactory
{
  /** The error code of a request made where no Play Store is installed. */
  static final int PLAY_STORE_NOT_FOUND = -2;

  public static AgeSignalsManager create(Context context)
  {
    return new AgeSignalsManager()
    {
      @Override
      public Task<AgeSignalsAccessResult> requestAgeSignalsAccess(AgeSignalsAccessRequest request) { return fail(); }

      @Override
      public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) { return fail(); }
    };
  }

  private static <T> Task<T> fail()
  {
    return Tasks.forException(new AgeSignalsException(PLAY_STORE_NOT_FOUND, "The Play Store is not installed."));
  }
}
