// Stand-in for the Skynet store SDK's signed-in user (a sign-in service, not in this tree).
package com.dornero.android;

public class SkynetUser
{
    public final String userId;
    public final String nickname;

    public SkynetUser(String userId, String nickname)
    {
        this.userId = userId;
        this.nickname = nickname;
    }
}
