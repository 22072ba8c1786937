// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): its texts (English).
package com.nativex.monetization.manager;

import com.nativex.monetization.enums.StringResources;

public class StringsManager {
    public static String getString(StringResources resource) { return resource.english; }
}
