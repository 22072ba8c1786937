// Stand-in for the ad SDK's (cymevia) stream reader.
package com.cymevia.sdk.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamToStringConverter {
    public static String readStream(InputStream in, String charset, boolean keepLines) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString(charset != null ? charset : "UTF-8");
    }
}
