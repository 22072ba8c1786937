// Stand-in for the Appnext SDK (an ad service, not served): its record of ads handed to a mediator (an obfuscated internal: av() is the instance, P marks an ad as served).
package com.appnext.appnextsdk.API;

import java.util.HashSet;
import java.util.Set;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final Set<String> served = new HashSet<>();

    public static a_2 av() { return INSTANCE; }

    public synchronized void P(String bannerId) { served.add(bannerId); }
}
