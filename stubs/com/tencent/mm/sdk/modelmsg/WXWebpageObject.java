// Stand-in for the Weixin (WeChat) share SDK (a share service, not in this tree).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject
{
    public String webpageUrl;

    @Override
    public String toString()
    {
        return "webpageUrl=" + webpageUrl;
    }
}
