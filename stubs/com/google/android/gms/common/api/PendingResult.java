// Stand-in for Google Play services' pending result (sign-in service, not served): the answer is
// known at once and handed to the callback on the main thread, as the service does.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result>
{
  private final R m_result;

  public PendingResult(R result) { m_result = result; }

  public void setResultCallback(final ResultCallback<? super R> callback)
  {
    new Handler(Looper.getMainLooper()).post(() -> callback.onResult(m_result));
  }

  public R await() { return m_result; }

  public R await(long time, java.util.concurrent.TimeUnit unit) { return m_result; }
}
