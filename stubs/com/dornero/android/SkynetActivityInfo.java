// Stand-in for the Skynet store SDK's promotion ("activity") details (a service, not in this tree).
package com.dornero.android;

public class SkynetActivityInfo
{
    public String activity_id;
    public String content;
    public String update_info;
    public String leaderboard_url;
    public String name;
    public String phone_number;
}
