// Stand-in for Google Play's Age Signals client (the Play Store's age service, not served).
package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;

public interface AgeSignalsManager
{
  Task<AgeSignalsAccessResult> requestAgeSignalsAccess(AgeSignalsAccessRequest request);

  Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request);
}
