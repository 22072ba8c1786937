// Stand-in helper of the store's Weixin share plug-in (a share service, not in this tree): a
// picture as PNG bytes, the picture then freed if asked.
package com.dornero.android.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

class BitmapBytes
{
    static byte[] toBytes(Bitmap bitmap, boolean recycle)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) bitmap.recycle();
        return out.toByteArray();
    }
}
