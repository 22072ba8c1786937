// Stand-in for IQzone's MoPub SDK add-on (an ad service, not served; its names are obfuscated as
// in the SDK): a callback that is given one value.
package com.IQzone.mopub.sdk;

public interface oj
{
  void a(Object value);
}
