package com.calvotor.sdk.agent.listener;

import java.util.Map;

/**
 * Hook for forwarding custom analytics events. The event name and parameter map are passed through
 * as given.
 */
public interface SGEventListener
{
    /**
     * Log custom events 'flurryEvent' is the Flurry event name and eventParams
     * is map of parameters
     * 
     * @param flurryEvent
     *            Flurry event name
     * @param eventParams
     *            Map of custom event parameters
     */
    public void logEvent(String flurryEvent, Map<String, String> eventParams);
}
