// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the screen size classes.
package com.nativex.monetization.ui;

public enum DeviceScreenSize { SMALL, NORMAL, LARGE, XLARGE }
