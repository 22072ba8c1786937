package com.calvotor.sdk.lib.util;

import android.util.Base64;

/**
 * Base64 (RFC 2045 alphabet, padded, no line breaks) for the metrics payload.
 */
public final class Base64Coder {

    private Base64Coder() {
    }

    public static char[] encode(byte[] in) {
        return new String(Base64.encode(in, Base64.NO_WRAP)).toCharArray();
    }
}
