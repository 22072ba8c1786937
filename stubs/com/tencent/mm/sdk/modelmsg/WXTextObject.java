// Stand-in for the Weixin (WeChat) share SDK (a share service, not in this tree).
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject
{
    public String text;

    @Override
    public String toString()
    {
        return "text=" + text;
    }
}
