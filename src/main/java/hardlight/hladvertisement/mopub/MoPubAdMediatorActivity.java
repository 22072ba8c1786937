/*
 * Implements the ad provider interface so HLAdvertisement can pass activity events to MoPub.
 * Create, resume, pause and stop are each forwarded to the matching MoPub call, while start,
 * restart, destroy and back press do nothing, and activity results are never claimed.
 */
package hardlight.hladvertisement.mopub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mopub.common.MoPub;
import com.unity3d.player.UnityPlayer;

import com.valdelix.hladvertisement.AdvertisementUtility;
import com.valdelix.hladvertisement.IAdProviderActivity;

// Forwards activity lifecycle events to MoPub on the UI thread.
public final class MoPubAdMediatorActivity implements IAdProviderActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The activity is read when the callback runs and captured for the task, so MoPub gets the
        // activity that was current at that moment even though the call happens later on the UI
        // thread.
        final Activity activity = UnityPlayer.currentActivity;
        AdvertisementUtility.RunSafelyOnUiThread(activity, new Runnable()
        {
            @Override
            public void run()
            {
                MoPub.onCreate(activity);
            }
        });

    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onRestart()
    {

    }

    @Override
    public void onResume()
    {
        final Activity activity = UnityPlayer.currentActivity;
        AdvertisementUtility.RunSafelyOnUiThread(activity, new Runnable()
        {
            @Override
            public void run()
            {
                MoPub.onResume(activity);
            }
        });
    }

    @Override
    public void onPause()
    {
        final Activity activity = UnityPlayer.currentActivity;
        AdvertisementUtility.RunSafelyOnUiThread(activity, new Runnable()
        {
            @Override
            public void run()
            {
                MoPub.onPause(activity);
            }
        });
    }

    @Override
    public void onStop()
    {
        final Activity activity = UnityPlayer.currentActivity;
        AdvertisementUtility.RunSafelyOnUiThread(activity, new Runnable()
        {
            @Override
            public void run()
            {
                MoPub.onStop(activity);
            }
        });
    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public void onBackPressed()
    {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning false lets HLAdvertisement offer the result to the remaining providers.
        return false;
    }
}
