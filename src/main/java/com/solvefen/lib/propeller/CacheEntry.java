/*
 * Serializable holder of public, mutable fields for one cache item: its url, file name and path,
 * MIME type, encoding and a maximum age in milliseconds.
 */
package com.solvefen.lib.propeller;

import java.io.Serializable;

public class CacheEntry implements Serializable {

    private static final long serialVersionUID = 1L;
    public String url;
    public String fileName;
    public String mimeType;
    public String encoding;
    public long maxAgeMillis;
    public String filePath;

    /**
     * The arguments follow field order with the path last, and nothing is checked, so null or
     * negative values are stored as given.
     */
    public CacheEntry(String url, String fileName, String mimeType,
                      String encoding, long maxAgeMillis, String filepath) {
        this.url = url;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.maxAgeMillis = maxAgeMillis;
        this.filePath = filepath;
    }
}
