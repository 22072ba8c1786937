/*
 * Collects fixed values read across the SDK: path segments kept out of caching, a request code,
 * build-time switches for debugging and optional features, version and build strings, identifiers
 * for notifications, URL schemes and a user-id prefix, and the names used for the WebView script
 * bridge and shared preferences. Everything is static and final, and the private constructor
 * throws, so the class is used only through its fields.
 */
package com.solvefen.lib.propeller;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/* package */ final class PropellerSDKConstant {
    // un-modifiable arrays of values

    public static final List<String> NOT_CACHED_ARRAY = Collections.unmodifiableList(Arrays.asList("api", "v1", "track", "socket.io"));

    // general type definitions and declarations

    public static final int REQUEST_CODE = 12345;

    // compile-time only type definitions and declarations

    public static final boolean IS_DEBUG_BUILD = false;

    public static final boolean INCLUDE_DYNAMICS = false;

    public static final boolean VERBOSE_LOGGING_ENABLED = false;

    public static final String INTERNAL_STORAGE_FOLDER = "/psdk";

    /**
     * Built from Mode.NONE alone, whose mask is 0, so isEnabled returns false for every mode, ALL
     * included.
     */
    public static final PropellerSDKDebug DEBUG = new PropellerSDKDebug(PropellerSDKDebug.Mode.NONE);

    // client-specific version settings

    public static final String CLIENT_VERSION = "4.4.50";

    public static final String LIBRARY_VERSION = "4.3.50";

    public static final String LAUNCHER_VERSION = "4.3";

    public static final String FUEL_DYNAMICS_VERSION = "1.1";

    // publisher-specific string configuration settings

    public static final String SDK_VERSION = "4.4";

    public static final String OS_TYPE = "Android";

    public static final String ANALYTICS_SALT = "<ANALYTICS_SALT>";

    public static final String BUILD_NUMBER = "50";

    public static final String FUEL_UID_PREFIX = "g2_";

    public static final String FUEL_URL_SCHEME = "grantoohost://";

    public static final String FUEL_NOTIFICATION_KEY_ID = "grantooId";

    public static final String FUEL_NOTIFICATION_VALUE_ID = "faddface";

    public static final int TRANSACTION_API_VERSION = 2;

    public static final String PUSH_NOTIFICATION_VERSION = "2";

    public static final String PUSH_NOTIFICATION_PROVIDER = "gcms";

    // WebView-specific string configuration settings

    public static final String JS_INTERFACE = "grantooHostInterface";

    public static final String SHARED_PREFERENCES_QUALIFIER = ".psdk";

    // private constructor

    private PropellerSDKConstant() {
        // Throwing, rather than only hiding the constructor, also blocks creation through
        // reflection; getClass() here can only be this final class.
        throw new AssertionError("Cannot instantiate " + getClass().getSimpleName());
    }
}
