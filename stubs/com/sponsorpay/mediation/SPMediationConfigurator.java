// Stand-in for the SponsorPay (Fyber) mediation SDK (retired, not served): the per-network adapter configuration.
package com.sponsorpay.mediation;

import java.util.HashMap;
import java.util.Map;

public class SPMediationConfigurator {
    public static final SPMediationConfigurator INSTANCE = new SPMediationConfigurator();
    private final Map<String, Map<String, Object>> configurations = new HashMap<>();

    public synchronized Map<String, Object> getConfigurationForAdapter(String name) {
        return configurations.computeIfAbsent(name, k -> new HashMap<>());
    }

    public static <T> T getConfiguration(String name, String key, Class<T> type) {
        Object value = INSTANCE.getConfigurationForAdapter(name).get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
