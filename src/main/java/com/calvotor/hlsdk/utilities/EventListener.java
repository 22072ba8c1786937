/*
 * Callback that receives a named event with string key/value parameters and returns a boolean.
 */
package com.calvotor.hlsdk.utilities;

import java.util.Map;

public interface EventListener
{
    public boolean logEvent(String eventName, Map<String, String> parameters);
}
