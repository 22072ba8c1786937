/*
 * Ties an object's lifetime to session event registration: the constructor registers it and
 * close() unregisters it. Foreground and background events are both ignored.
 */
package com.calvotor.hlsdk.receipts.internal;

import com.calvotor.hlsdk.identification.internal.SessionListener;

public class Session extends SessionListener
{
    public Session()
    {
        registerInterest(this);
    }

    public void close()
    {
        unregisterInterest(this);
    }

    @Override
	public void sessionEventChangedToBackGround()
    {}
    @Override
	public void sessionEventChangedToForeGround()
    {}
}
