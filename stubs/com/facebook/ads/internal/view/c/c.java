// Stand-in for Meta Audience Network (an ad service, not served): the debug overlay drawn over an ad (an obfuscated internal): a() tells whether it shows, a(on)
// turns it on or off, b() hides it for good.
package com.facebook.ads.internal.view.c;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class c extends Drawable {
    private final Paint paint = new Paint();
    private boolean shown;

    public boolean a() { return shown; }

    public void a(boolean on) {
        shown = on;
        invalidateSelf();
    }

    public void b() { a(false); }

    @Override public void draw(Canvas canvas) {
        if (!shown) return;
        paint.setColor(Color.argb(160, 0, 0, 0));
        canvas.drawRect(getBounds(), paint);
        paint.setColor(Color.YELLOW);
        paint.setTextSize(24);
        canvas.drawText("Audience Network debug", getBounds().left + 8, getBounds().top + 32, paint);
    }

    @Override public void setAlpha(int alpha) {}
    @Override public void setColorFilter(ColorFilter filter) {}
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
