// Stand-in helper of the store's Weixin share plug-in (a share service, not in this tree): one
// share's content.
package com.dornero.android.weixin.message;

public class WeixinMessage
{
    public int msgType = -1;
    public int shareType;
    public String title;
    public String desc;
    public String text;
    public byte[] imageBytes;
    public String webUrl;
    public String thumb;

    @Override
    public String toString()
    {
        return "type " + msgType + ", share " + shareType + ", " + title + " / " + desc + " " + webUrl;
    }
}
