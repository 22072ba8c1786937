/*
 * Forwards each ironSource impression that carries both an ad network and a revenue to a Unity
 * object as an OnImpressionSuccess message. The target name is fixed at construction, and a null
 * or empty name turns every message into a no-op.
 */
package com.valdelix.hladvertisement.ironsource;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class IronSourceImpressionDataListener implements ImpressionDataListener
{
	private final String m_listenerName;


	public IronSourceImpressionDataListener(String listenerName)
	{
		m_listenerName = listenerName;
	}


	private void SafeUnitySendMessage(final String eventName, final String message)
	{
		if(m_listenerName == null || m_listenerName.equals(""))
		{
			return;
		}

		UnityPlayer.UnitySendMessage(m_listenerName, eventName, message);
	}


	/**
	 * The payload is revenue with six decimals in US number format, then the network, then a fixed
	 * USD. For example, revenue 0.0025 from network X gives "0.002500|X|USD".
	 */
	@Override
	public void onImpressionSuccess(ImpressionData impressionData)
	{
		// If data is null, ignore
		if(impressionData == null)
		{
			return;
		}

		// If we don't have the adnetwork or the revenue, ignore
		if(impressionData.getAdNetwork() == null ||
		   impressionData.getRevenue() == null)
		{
			return;
		}

		// Fire unity event
		SafeUnitySendMessage("OnImpressionSuccess", String.format(Locale.US, "%f|%s|USD",
		                                                          impressionData.getRevenue(),
		                                                          impressionData.getAdNetwork()));
	}
}
