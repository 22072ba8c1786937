// Stand-in for the Weixin (WeChat) share SDK (a share service, not in this tree).
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject
{
    public byte[] imageData;

    public WXImageObject(byte[] imageData)
    {
        this.imageData = imageData;
    }

    @Override
    public String toString()
    {
        return "image of " + imageData.length + " bytes";
    }
}
