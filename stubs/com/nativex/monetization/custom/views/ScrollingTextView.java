// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): a one-line scrolling title.
package com.nativex.monetization.custom.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
    public ScrollingTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }
}
