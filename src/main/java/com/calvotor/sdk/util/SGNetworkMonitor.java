/*
 * Receives connectivity broadcasts and, whenever the device is online after a change, asks the
 * leaderboard helper to post all scores using the shared variables given at construction.
 */
package com.calvotor.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvotor.sdk.agent.handler.helper.SGLeaderboardHelper;

public class SGNetworkMonitor extends BroadcastReceiver{
	
	private SGSharedVars sharedVars;
	
	public SGNetworkMonitor(SGSharedVars sharedVars) {
		this.sharedVars = sharedVars;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored, and a change that leaves the device offline triggers nothing.
		if (intent.getAction().contentEquals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
			
			if( SGSharedUtil.isOnline(context)) {
				SGLeaderboardHelper.postAllScores(sharedVars);
			}
		}		
	}

}
