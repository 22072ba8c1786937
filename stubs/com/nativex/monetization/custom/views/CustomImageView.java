// Stand-in for the NativeX monetization SDK (an offerwall ad service, not served): an image fetched from its address (through GetImageRequest); a grey square until then.
package com.nativex.monetization.custom.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.nativex.common.GetImageRequest;
import com.nativex.common.GetImageResponse;
import com.nativex.common.Utilities;
import com.nativex.monetization.communication.AsyncTaskManager;

public class CustomImageView extends ImageView {
    public CustomImageView(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
    }

    public void setImageFromInternet(String url) {
        if (Utilities.stringIsEmpty(url)) return;
        GetImageRequest request = new GetImageRequest(url);
        request.setListener((succeeded, response) -> {
            if (succeeded && ((GetImageResponse) response).getBitmapResponse() != null)
                setImageBitmap(((GetImageResponse) response).getBitmapResponse());
        });
        AsyncTaskManager.getInstance().executeImmediate(request);
    }
}
