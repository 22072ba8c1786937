// Stand-in for IQzone's MoPub SDK add-on (an ad service, not served; its names are obfuscated as
// in the SDK): its logger.
package com.IQzone.mopub.sdk;

public class rt
{
}
