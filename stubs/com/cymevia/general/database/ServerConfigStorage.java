// Stand-in for the ad SDK's (cymevia) config store: keeps the server's app properties in memory.
package com.cymevia.general.database;

import com.cymevia.general.utils.PropertiesObj;

public class ServerConfigStorage {
    private static final ServerConfigStorage INSTANCE = new ServerConfigStorage();
    private PropertiesObj properties = new PropertiesObj(null);

    public static ServerConfigStorage getInstance() { return INSTANCE; }

    public synchronized void insertAppProperties(PropertiesObj p) { properties = p; }

    public synchronized PropertiesObj loadAppProperties() { return properties; }
}
