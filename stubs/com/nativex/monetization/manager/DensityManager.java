// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): screen size and density.
package com.nativex.monetization.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

import com.nativex.monetization.ui.DeviceScreenSize;

public class DensityManager {
    public static DeviceScreenSize getDeviceScreenSize(Context context) {
        int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (layout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL: return DeviceScreenSize.SMALL;
            case Configuration.SCREENLAYOUT_SIZE_LARGE: return DeviceScreenSize.LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: return DeviceScreenSize.XLARGE;
            default: return DeviceScreenSize.NORMAL;
        }
    }

    public static int getDIP(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
