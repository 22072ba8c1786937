// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): a size that depends on the screen size class.
package com.nativex.monetization.ui;

public class ScreenDependendSize {
    public int size;
    private final int[] sizes;

    public ScreenDependendSize(int small, int normal, int large, int xlarge) {
        sizes = new int[] {small, normal, large, xlarge};
        size = normal;
    }

    public static void setScreensizes(DeviceScreenSize screenSize, ScreenDependendSize... values) {
        for (ScreenDependendSize value : values) value.size = value.sizes[screenSize.ordinal()];
    }
}
