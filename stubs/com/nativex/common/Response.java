// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): a server answer.
package com.nativex.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Response {
    public enum TYPE { JSON, OTHER }

    private TYPE responseType = TYPE.JSON;
    private String rawResponse = "";

    public void setResponseType(TYPE type) { responseType = type; }
    public TYPE getResponseType() { return responseType; }
    public void setRawResponse(String raw) { rawResponse = raw; }
    public String getResponse() { return rawResponse; }

    public void setResponse(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            rawResponse = out.toString("UTF-8");
        } catch (IOException e) {
            rawResponse = "";
        }
    }
}
