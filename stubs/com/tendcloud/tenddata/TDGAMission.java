// Stand-in for TalkingData's mission analytics (an analytics service, not in this tree).
package com.tendcloud.tenddata;

public class TDGAMission
{
    public static void onBegin(String missionId)
    {
        TalkingDataGA.record("mission begin " + missionId);
    }

    public static void onCompleted(String missionId)
    {
        TalkingDataGA.record("mission completed " + missionId);
    }
}
