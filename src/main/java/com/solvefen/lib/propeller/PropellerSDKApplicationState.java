/*
 * Maps each application state to a lowercase string and back; the static map is filled from every
 * constant when the class loads so findByValue is a single lookup.
 */
package com.solvefen.lib.propeller;

import java.util.HashMap;
import java.util.Map;

public enum PropellerSDKApplicationState {

    STARTING("starting"),
    RUNNING("running"),
    RESUMING("resuming");

    private static Map<String, PropellerSDKApplicationState> mValueEnumMap = new HashMap<String, PropellerSDKApplicationState>();

    private String mValue = null;

    static {
        for (PropellerSDKApplicationState state : PropellerSDKApplicationState.values()) {
            mValueEnumMap.put(state.value(), state);
        }
    }

    PropellerSDKApplicationState(String value) {
        mValue = value;
    }

    public String value() {
        return mValue;
    }

    /**
     * Returns null for a string that matches no state, including null.
     */
    public static PropellerSDKApplicationState findByValue(String value) {
        return mValueEnumMap.get(value);
    }

}
