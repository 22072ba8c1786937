// Stand-in for Google Play services' API result (sign-in service, not served).
package com.google.android.gms.common.api;

public interface Result
{
  Status getStatus();
}
