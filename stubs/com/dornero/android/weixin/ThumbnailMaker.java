// Stand-in helper of the store's Weixin share plug-in (a share service, not in this tree): a
// picture file scaled to the given size (null when it can't be read).
package com.dornero.android.weixin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class ThumbnailMaker
{
    static Bitmap makeThumbnail(String path, int width, int height, boolean filter)
    {
        Bitmap source = (path == null) ? null : BitmapFactory.decodeFile(path);
        return (source == null) ? null : Bitmap.createScaledBitmap(source, width, height, filter);
    }
}
