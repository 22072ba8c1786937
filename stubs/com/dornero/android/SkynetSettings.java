// Stand-in for the Skynet store SDK's settings (a billing and sign-in service, not in this tree).
package com.dornero.android;

public class SkynetSettings
{
    public final String gameCode;
    public final String channelCode;

    public SkynetSettings(String gameCode, String channelCode)
    {
        this.gameCode = gameCode;
        this.channelCode = channelCode;
    }
}
