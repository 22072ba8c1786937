/*
 * Keeps a disk cache of web resources for a WebView, stored under the app's files directory in a
 * "fuel" folder and keyed by the MD5 of each URL. A single shared instance is created by init and
 * then reached through instance. load serves a cached file as a WebResourceResponse while it is
 * less than a week old. Otherwise it drops the entry, starts an asynchronous download and returns
 * null. The download callback writes the body to disk and records a CacheEntry, and the map of
 * entries survives restarts only when saveCacheMap serializes it to cachemap.dat.
 */
package com.solvefen.lib.propeller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.HttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuelCacheManager {
    /**
     * Subfolder of the files directory holding both the cached bodies and the serialized map.
     */
    private static String FUEL_CACHED_DIR = "fuel";
    private static FuelCacheManager sInstance;
    /**
     * Maps the MD5 cache id of a URL to its entry; replaced wholesale when a saved map is read
     * back.
     */
    private Map<String, CacheEntry> cacheEntries = new HashMap<String, CacheEntry>();
    /**
     * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which still fits in int arithmetic before widening
     * to long.
     */
    private static final long ONE_WEEK = 1000 * 60 * 60 * 24 * 7;
    private File contentPath;

    /**
     * The map is read before mkdirs runs; loadCacheMap only checks whether the file exists, so a
     * missing folder just leaves the map empty.
     */
    private FuelCacheManager(Activity activity) {
        this.contentPath = activity.getFilesDir();
        // Retrieve saved cacheMap from storage
        loadCacheMap();

        File directoryMaker = new File(contentPath.getAbsolutePath() + "/" + FUEL_CACHED_DIR);
        directoryMaker.mkdirs();
    }

    private void loadCacheMap() {
        String filePath = contentPath.getAbsolutePath() + "/" + FUEL_CACHED_DIR + "/cachemap.dat";
        File cacheMapFile = new File(filePath);
        if (cacheMapFile.exists()){
            FileInputStream fIn = null;
            ObjectInputStream in = null;
            try{
                fIn = new FileInputStream(filePath);
                in = new ObjectInputStream(fIn);
                // The cast is unchecked; if reading fails in any of the caught ways, the field
                // keeps the empty map it started with.
                cacheEntries = (HashMap<String, CacheEntry>) in.readObject();
            }catch (FileNotFoundException e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e);
            }catch (OptionalDataException e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e);
            } catch (IOException e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e);
            } catch (ClassNotFoundException e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e);
            } finally{
                if(in != null){
                    try {
                        in.close();
                    } catch (IOException e) {
                        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e);
                    }
                }
                if(fIn != null) {
                    try {
                        fIn.close();
                    } catch (IOException e) {
                        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e);
                    }
                }
            }
        }
    }

    /**
     * Overwrites cachemap.dat with the whole current map under this object's lock, so it cannot
     * run in the middle of load.
     */
    public synchronized void saveCacheMap() {
        File cacheFile = new File(contentPath.getAbsolutePath() + "/" + FUEL_CACHED_DIR + "/cachemap.dat");
        FileOutputStream fOut = null;
        ObjectOutputStream out = null;
        try{
            fOut = new FileOutputStream(cacheFile);
            out = new ObjectOutputStream(fOut);
            out.writeObject(cacheEntries);
        }catch (FileNotFoundException e) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e);
        }catch (IOException e){
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e);
        } finally{
            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e);
                }
            }
            if(fOut != null){
                try {
                    fOut.close();
                } catch (IOException e) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e);
                }
            }
        }
    }

    /**
     * Only the first call builds the instance; later calls, even with another activity, are
     * ignored.
     */
    public static void init(Activity activity) {
        if (sInstance == null) {
            sInstance = new FuelCacheManager(activity);
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static FuelCacheManager instance() {
        return sInstance;
    }

    /**
     * Fires a GET and returns at once; the entry reaches the map only later, inside onComplete, so
     * a load for the same URL before then misses again and starts another download.
     */
    private void downloadAndStore(Context _context, String cacheId, String url, String encoding) {
        String fPath = contentPath.getAbsolutePath() + File.separator + FUEL_CACHED_DIR + File.separator + cacheId;
        // The MIME type starts empty and is filled from the response headers; every entry gets the
        // one-week lifetime.
        final CacheEntry entry = new CacheEntry(url, cacheId, "", encoding, ONE_WEEK, fPath);

        AsyncHttpClient client = PropellerSDKUtil.getHttpClient(_context, url);
        client.get(null, null, new AsyncCallback() {
            @Override
            public void onComplete(HttpResponse httpResponse) {
                byte[] bytes = httpResponse.getBody();
                // A missing body is stored as an empty file rather than skipped.
                if (bytes == null) {
                    bytes = new byte[0];
                }
                Map<String, List<String>> headers = httpResponse.getHeaders();
                // The key lookup is exact, so only a header named exactly "Content-Type" is used,
                // and only its first value.
                if (headers.containsKey("Content-Type")) {
                    String temp = headers.get("Content-Type").get(0);
                    entry.mimeType = (temp != null ? temp : "");
                }
                else {
                    entry.mimeType = "";
                }
                // The entry is added only after the bytes were written and flushed, so the map
                // does not point at a file whose write failed. It is added under this object's
                // lock, as load reads and changes the map on the WebView's thread.
                if (writeToFile(bytes)) {
                    synchronized (FuelCacheManager.this) {
                        cacheEntries.put(entry.fileName, entry);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e, "HTTP AsyncCallback error");
            }

            // Returns true only when write and flush both succeed; a partial file may still be
            // left on disk after a failure.
            public boolean writeToFile(byte[] bytes) {
                boolean retVal = false;
                File cacheFile = new File(entry.filePath);
                FileOutputStream out = null;
                try{
                    out = new FileOutputStream(cacheFile);
                    out.write(bytes);
                    out.flush();
                    retVal = true;
                }catch (FileNotFoundException e) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e);
                }catch (IOException e){
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e);
                }finally{
                    if(out != null){
                        try {
                            out.close();
                        } catch (IOException e) {
                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e);
                        }
                    }
                }
                return retVal;
            }
        });
    }

    /**
     * Synchronized with saveCacheMap; the six-argument WebResourceResponse constructor it uses
     * needs API 21, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    public synchronized WebResourceResponse load(Context context, String url, String cacheName, String encoding) {
        // An empty or null URL is neither cached nor downloaded.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The same URL always hashes to the same id, which is both the map key and the file name.
        String cacheId = PropellerSDKUtil.md5(url);
        CacheEntry entry = cacheEntries.get(cacheId);
        if( entry != null ) {
            File clone = new File(entry.filePath);
            if(clone.exists()){
                long modified = clone.lastModified();
                long cacheAge = System.currentTimeMillis() - modified;
                // Age comes from the file's last-modified time; for a file written 8 days ago,
                // 691,200,000 > 604,800,000, so it is deleted and fetched again.
                if(cacheAge > entry.maxAgeMillis){
                    //cache invalid. delete it and download it
                    clone.delete();
                    cacheEntries.remove(cacheId);
                    // The stale resource is not served; this request returns null while the fresh
                    // copy downloads.
                    downloadAndStore(context, cacheId, url, encoding);
                }else{
                    //file is still cache worthy
                    try {
                        // These headers let pages from other origins read the cached resource as
                        // if it came back from the network.
                        HashMap<String,String> headers = new HashMap<String,String>();
                        headers.put("Access-Control-Allow-Origin", "*");
                        headers.put("Access-Control-Allow-Headers", "Content-Type");
                        // The stream is opened on the cached file and handed to the WebView, which
                        // reads it from there.
                        return new WebResourceResponse(entry.mimeType, entry.encoding,200, "OK", headers, new FileInputStream(clone));
                    } catch (FileNotFoundException e) {
                        //should not occur as original file existence is verified
                        //in case it somehow occurs, drop the entry
                        clone.delete();
                        cacheEntries.remove(cacheId);
                        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e, "Resource clone does not exist after positive validation");
                    }
                }
            }else{
                //clone file not found, creating one right now
                cacheEntries.remove(cacheId);
                downloadAndStore(context, cacheId, url, encoding);
            }
        } else {
            //no cache exists for this id immediately return the network response
            downloadAndStore(context, cacheId, url, encoding);
        }
        // Null is reached on every miss, expiry or read failure, and tells the WebView to fetch
        // the URL itself.
        return null;
    }
}
