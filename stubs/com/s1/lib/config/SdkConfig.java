// Stand-in for the store's plug-in framework (not in this tree): its build switches and the
// folder it keeps files in (the temporary folder here).
package com.s1.lib.config;

public class SdkConfig
{
    public static final boolean DEBUG = true;

    public static final String STORAGE_PATH = System.getProperty("java.io.tmpdir") + "/";
}
