// Stand-in for ironSource's older mediation SDK (an ad service, not served): its log tags.
package com.ironsource.mediationsdk.logger;

public abstract class IronSourceLogger {
    public enum IronSourceTag { API, ADAPTER_API, CALLBACK, ADAPTER_CALLBACK, NETWORK, INTERNAL, NATIVE }

    public abstract void log(IronSourceTag tag, String message, int level);
}
