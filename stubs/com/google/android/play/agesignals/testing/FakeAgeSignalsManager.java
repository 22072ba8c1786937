// Stand-in for Google Play's Age Signals test manager (the Play Store's age service, not served):
// answers each request with the result set for it.
package com.google.android.play.agesignals.testing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.agesignals.AgeSignalsAccessRequest;
import com.google.android.play.agesignals.AgeSignalsAccessResult;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;

public class FakeAgeSignalsManager implements AgeSignalsManager
{
  private AgeSignalsAccessResult m_access;
  private AgeSignalsResult m_result;

  public void setNextAgeSignalsAccessResult(AgeSignalsAccessResult result) { m_access = result; }

  public void setNextAgeSignalsResult(AgeSignalsResult result) { m_result = result; }

  @Override
  public Task<AgeSignalsAccessResult> requestAgeSignalsAccess(AgeSignalsAccessRequest request) { return Tasks.forResult(m_access); }

  @Override
  public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) { return Tasks.forResult(m_result); }
}
