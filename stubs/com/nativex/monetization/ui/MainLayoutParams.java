// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): the layout of a screen's main view (the whole window).
package com.nativex.monetization.ui;

import android.content.Context;
import android.widget.RelativeLayout;

public class MainLayoutParams extends RelativeLayout.LayoutParams {
    public MainLayoutParams(Context context, DeviceScreenSize screenSize) {
        super(MATCH_PARENT, MATCH_PARENT);
    }
}
