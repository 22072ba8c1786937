package com.nativex.common;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Response for getting an image.
 * The member variable bitmapResponse will contain the bitmap that has been downloaded.
 *
 */
public class GetImageResponse extends Response {

    //The bitmap response if this is a response for getting an image
    private volatile Bitmap bitmapResponse = null;

    public GetImageResponse(){
        setResponseType(TYPE.OTHER);
    }

    /**
     * Sets the bitmap variable if that is the type of response, otherwise lets the Response superclass
     * handle the other type of response.
     */
    @Override
    public void setResponse(InputStream response) {
        //Image responses are decoded into a bitmap
        if(getResponseType() == TYPE.OTHER){
            // A null bitmap means decoding failed; getBitmapResponse then returns null and the raw
            // text reports the failure.
            bitmapResponse = Utilities.decodeStream(response);
            String rawResponse = "";
            if(bitmapResponse != null){
                // The raw response only records the size, for example "Image(320x50)", never the
                // pixel data.
                rawResponse = "Image(" + bitmapResponse.getWidth() + "x" + bitmapResponse.getHeight() + ")";
                super.setRawResponse(rawResponse);
            } else {
                rawResponse = "Downloading image failed";
                super.setRawResponse(rawResponse);
            }
        } else {
            super.setResponse(response);
        }
    }

    /**
     * Returns the bitmap of this response
     * @return the downloaded bitmap, or null if decoding failed
     */
    public Bitmap getBitmapResponse() {
        return bitmapResponse;
    }

}
