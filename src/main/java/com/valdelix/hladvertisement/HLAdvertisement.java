/*
 * A lifecycle module that passes each activity callback it receives on to every ad provider
 * registered by class name. Providers live in one static ConcurrentHashMap shared by all
 * instances. RegisterAdProviderActivity fills it through reflective construction, and
 * UnregisterAdProviderActivity removes entries. Iterating the map is weakly consistent, so
 * registering or removing during a callback does not throw, and providers are visited in no fixed
 * order. A provider registered after onCreate has run does not receive that call later.
 */
package com.valdelix.hladvertisement;

import android.content.Intent;
import android.os.Bundle;

import hardlight.hlcore.ActivityModuleBase;

import java.util.concurrent.ConcurrentHashMap;

public final class HLAdvertisement extends ActivityModuleBase
{
    /**
     * Static, and only EnableAdSdkLogging writes it, so once it is enabled it stays true for the
     * life of the process.
     */
    private static boolean s_isAdSdkLoggingEnabled = false;

    /**
     * Enables Ad SDK logs.
     */
    public static void EnableAdSdkLogging()
    {
        s_isAdSdkLoggingEnabled = true;
    }

    /**
     * @return whether or not Ad SDK logs are enabled.
     */
    public static boolean IsAdSdkLoggingEnabled()
    {
        return s_isAdSdkLoggingEnabled;
    }

    /**
     * Keyed by the class name passed in, so there is at most one instance per name.
     */
    private static final ConcurrentHashMap<String, IAdProviderActivity> AdProviderActivities = new ConcurrentHashMap<>();

    /**
     * @param adProviderActivityClassName the
     *        fully-qualified class name of an
     *        IAdProviderActivity.
     */
    public static void RegisterAdProviderActivity(final String adProviderActivityClassName)
    {
        // A repeated name is logged and ignored, so the existing instance is kept.
        if (AdProviderActivities.containsKey(adProviderActivityClassName))
        {
            AdvertisementUtility.LogError(String.format(
                    "Ad provider with class name %s is already registered.",
                    adProviderActivityClassName));
            return;
        }
        // GetInstanceOf is called with no arguments, so the class needs a public no-argument
        // constructor. A class that is found but does not implement IAdProviderActivity is
        // logged like one that is not found.
        final Object instance = AdvertisementUtility.GetInstanceOf(adProviderActivityClassName);
        if (!(instance instanceof IAdProviderActivity))
        {
            AdvertisementUtility.LogError(String.format(
                    "Ad provider with class name %s is not implementing IAdProviderActivity.",
                    adProviderActivityClassName));
            return;
        }
        final IAdProviderActivity adProviderActivity = (IAdProviderActivity)instance;

        AdProviderActivities.put(adProviderActivityClassName, adProviderActivity);
    }

    /**
     * @param adProviderActivityClassName the
     *        fully-qualified class name of an
     *        IAdProviderActivity.
     */
    public static void UnregisterAdProviderActivity(final String adProviderActivityClassName)
    {
        if (!AdProviderActivities.containsKey(adProviderActivityClassName))
        {
            AdvertisementUtility.LogError(String.format(
                    "Ad provider activity with class name %s is not registered.",
                    adProviderActivityClassName));
            return;
        }
        // Removal only stops future lifecycle calls. Nothing is called on the removed instance
        // here, so it gets no onDestroy from this module.
        AdProviderActivities.remove(adProviderActivityClassName);
    }

    @Override
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        // Stops at the first provider that returns true and reports the result as handled. Later
        // providers are not asked. With no providers, the result is false.
        for (final IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            if (adProviderActivity.onActivityResult(requestCode, resultCode, intent))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onBackPressed()
    {
        // Every provider is notified before the base class handles the press, whatever each
        // provider does.
        for (final IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // The base class runs first and the providers after it, the same order used in onStart,
        // onRestart, onResume, onPause and onStop.
        super.onCreate(savedInstanceState);

        for (final IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onDestroy()
    {
        // Providers are torn down before the base class, the reverse of the order in onCreate.
        for (final IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        for (final IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onPause();
        }
    }

    @Override
    public void onRestart()
    {
        // This calls super.onRestart; super.onStart runs in onStart.
        super.onRestart();

        for (final IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onRestart();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        for (final IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onResume();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        for (final IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onStart();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        for (final IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onStop();
        }
    }
}
