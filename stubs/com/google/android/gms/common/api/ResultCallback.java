// Stand-in for Google Play services' result callback (sign-in service, not served).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result>
{
  void onResult(R result);
}
