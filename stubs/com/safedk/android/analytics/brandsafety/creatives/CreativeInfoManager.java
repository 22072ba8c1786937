// Stand-in for SafeDK (an SDK-monitoring layer compiled into other SDKs' bytecode; not served): its record of the creatives (files, video) that an SDK shows.
package com.safedk.android.analytics.brandsafety.creatives;

import android.media.MediaPlayer;

import com.safedk.android.utils.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CreativeInfoManager {
    public static void a(String sdk, MediaPlayer player) { Logger.d("CreativeInfo", sdk + " plays " + player); }

    public static void a(String sdk, FileInputStream in, String path) { Logger.d("CreativeInfo", sdk + " reads " + path); }

    public static FileOutputStream a(String sdk, String path, FileOutputStream out) {
        Logger.d("CreativeInfo", sdk + " writes " + path);
        return out;
    }
}
