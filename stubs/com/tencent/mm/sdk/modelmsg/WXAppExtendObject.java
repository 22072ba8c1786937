// Stand-in for the Weixin (WeChat) share SDK (a share service, not in this tree).
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject
{
    public String extInfo;

    @Override
    public String toString()
    {
        return "extInfo=" + extInfo;
    }
}
