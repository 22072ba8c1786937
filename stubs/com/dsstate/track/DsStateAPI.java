// Stand-in for the DsState event tracker (an analytics service, not in this tree): prints each event.
package com.dsstate.track;

public class DsStateAPI
{
    public static void onActionReportEvent(int eventId)
    {
        System.out.println("DsState event " + eventId);
    }
}
