// Stand-in for the store's plug-in framework (not in this tree): its build switches.
package com.s1.lib.config;

public class LibConfig
{
    public static final boolean DEBUG = true;
}
