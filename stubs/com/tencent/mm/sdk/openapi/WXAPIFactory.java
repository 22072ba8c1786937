// Stand-in for the Weixin (WeChat) share SDK (a share service, not in this tree): a Weixin app that
// is installed, supports timeline shares, and takes each share request, printing and keeping it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory
{
    /** Each share request taken. */
    public static final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();

    public static IWXAPI createWXAPI(Context context, String appId)
    {
        return new IWXAPI()
        {
            public boolean registerApp(String id)
            {
                return true;
            }

            public boolean isWXAppInstalled()
            {
                return true;
            }

            public int getWXAppSupportAPI()
            {
                return 0x21020001;
            }

            public boolean sendReq(SendMessageToWX.Req req)
            {
                sent.add(req);
                System.out.println("Weixin share " + (req.scene == SendMessageToWX.Req.WXSceneTimeline ? "to timeline" : "to a friend")
                    + ": " + req.message.title + " / " + req.message.description + " " + req.message.mediaObject);
                return true;
            }
        };
    }
}
