package com.valdelix.hladvertisement.ironsource;

import android.content.Intent;
import android.os.Bundle;

import com.valdelix.hladvertisement.IAdProviderActivity;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.player.UnityPlayer;

/**
 * Class that will receive lifecycle events from the HLAdvertisement Activity class.
 * <p>
 *     Forwards resume and pause events to ironSource.
 * </p>
 */
public final class IronSourceAdMediatorActivity implements IAdProviderActivity
{
	@Override
	public void onCreate(Bundle bundle) { }

	@Override
	public void onStart() { }

	@Override
	public void onResume()
	{
		// The current activity is forwarded to the SDK's lifecycle hooks, so these stay paired
		// with the Unity activity.
		IronSource.onResume(UnityPlayer.currentActivity);
	}

	@Override
	public void onPause()
	{
		IronSource.onPause(UnityPlayer.currentActivity);
	}

	@Override
	public void onStop() { }

	@Override
	public void onRestart() { }

	@Override
	public void onDestroy() { }

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Never consumes an activity result, so other providers can still handle it.
		return false;
	}

	@Override
	public void onBackPressed() { }
}
