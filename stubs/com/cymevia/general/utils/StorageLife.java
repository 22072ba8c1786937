// Stand-in for the ad SDK's (cymevia) cookie storage lifetimes.
package com.cymevia.general.utils;

public enum StorageLife { SESSION, PERSISTENT }
