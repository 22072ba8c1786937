// Stand-in helper of the store's Weixin share plug-in (a share service, not in this tree): JPEG
// bytes re-encoded at lower quality until they fit the size.
package com.dornero.android.weixin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

class ByteCompressor
{
    static byte[] compress(byte[] jpeg, int maxBytes)
    {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        for (int quality = 90; jpeg.length > maxBytes && bitmap != null && quality > 0; quality -= 10)
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            jpeg = out.toByteArray();
        }
        return jpeg;
    }
}
