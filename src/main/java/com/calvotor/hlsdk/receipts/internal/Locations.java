/*
 * Builds the verification endpoint string from a flags word by testing flag bits in a fixed order,
 * then appending one shared path. USE_LOCAL_SERVER takes priority over every other bit. Otherwise
 * USE_INVALID_SERVER returns a bare host with no scheme or path. Otherwise bit value 2 picks the
 * developer host over the production one. Each HiddenString chain is built one character at a
 * time, and fin() turns it into the returned String.
 */
package com.calvotor.hlsdk.receipts.internal;

import com.calvotor.hlsdk.utilities.HiddenString;

public class Locations
{
    public static String location(int flags)
    {
        HiddenString start;
        // For example, flags 0x4002 still yields the local address, because the bit with value 2
        // is tested only when the local bit is clear.
        boolean localServer = (flags & Flags.Internal.USE_LOCAL_SERVER) != 0;
        if (localServer)
        {
            start = new HiddenString()
                .h().t().t().p().colon().forward_slash().forward_slash()                 // http://
                ._1()._0().dot()._0().dot()._2().dot()._2().colon()._8()._0()._8()._0();       // 10.0.2.2:8080
        }
        else
        {
            boolean invalidServer = (flags & Flags.Internal.USE_INVALID_SERVER) != 0;
            if (invalidServer)
            {
                return (new HiddenString()
                    .n().o().dot().s().u().c().h().dot().s().e().r().v().e().r()         // no.such.server
                    .fin());
            }
            else
            {
                boolean developerServer = (flags & 2) != 0;
                if (developerServer)
                {
                    start = new HiddenString()
                        .h().t().t().p().s().colon().forward_slash().forward_slash().d().e().v().dot()
                        .r().e().c().e().i().p().t()._2().dot().h().l().a()
                        .dot().s().e().g().a().dot().c().o().dot().u().k();
                }
                else
                {
                    start = new HiddenString()
                        .h().t().t().p().s().colon().forward_slash().forward_slash().p().r().o().d()
                        .dot().r().e().c().e().i().p().t()._2().dot().h().l().a()
                        .dot().s().e().g().a().dot().c().o().dot().u().k().colon();
                }
            }
        }
        String suffix = start
            .forward_slash().V().e().r().i().f().i().c().a().t().i().o().n().forward_slash()
            .v().e().r().i().f().y().dot().h().l().s().d().k()
            .fin();
        return suffix;
    }
}
