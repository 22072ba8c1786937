package com.valdelix.hlcompliance;

import hardlight.hlcore.ActivityModuleBase;

/**
 * Compliance module (consent and age checks). Its Unity calls are the static members of
 * ConsentManagementPlatformGoogle, GooglePlayAgeSignals and AmazonAgeVerification; the module
 * gets the activity's lifecycle like the other modules.
 */
public final class HLCompliance extends ActivityModuleBase
{
}
