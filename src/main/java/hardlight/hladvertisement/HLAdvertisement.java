/*
 * Acts as an activity module that keeps a registry of ad provider objects, created by class name,
 * and relays each activity callback it receives to all of them. Registering and unregistering need
 * an existing module instance, so the module must be constructed before any
 * RegisterAdProviderActivity call. Providers registered later only see callbacks from then on. The
 * registry and the logging flag are static, so they are shared by the whole process rather than by
 * one module object.
 */
package hardlight.hladvertisement;

import android.content.Intent;
import android.os.Bundle;

import hardlight.hlcore.ActivityModuleBase;

import java.util.concurrent.ConcurrentHashMap;

public final class HLAdvertisement extends ActivityModuleBase
{
    private static HLAdvertisement s_instance;
    /**
     * Keyed by the class name passed to registration, so each class has at most one provider. The
     * concurrent map lets registration run while a callback iterates over the values.
     */
    private static final ConcurrentHashMap<String, IAdProviderActivity> AdProviderActivities = new ConcurrentHashMap<>();
    /**
     * Only turned on, never off, by the methods here. MoPubAdMediator reads it to choose the MoPub
     * log level.
     */
    private static boolean s_isAdSdkLoggingEnabled = false;

    public HLAdvertisement()
    {
        // A second construction logs an error and keeps the first instance as the one the
        // registration checks use.
        if(s_instance != null)
        {
            AdvertisementUtility.LogError("An instance of Advertisement as activity module already exists.");
            return;
        }
        s_instance = this;
    }

    public static boolean IsAdSdkLoggingEnabled()
    {
        return s_isAdSdkLoggingEnabled;
    }

    public static void EnableAdSdkLogging()
    {
        s_isAdSdkLoggingEnabled = true;
    }

    public static void RegisterAdProviderActivity(String nameOfClass)
    {
        if(!DoesInstanceExist())
        {
            return;
        }
        // A duplicate name is rejected before GetInstanceOf runs, so no second object of that
        // class is created.
        if(AdProviderActivities.containsKey(nameOfClass))
        {
            AdvertisementUtility.LogError(String.format("Ad provider with class name %s is already registered.", nameOfClass));
            return;
        }

        // GetInstanceOf returns null on failure; that and a class that loads but does not
        // implement the interface are both logged as not implementing the interface.
        Object instance = AdvertisementUtility.GetInstanceOf(nameOfClass);
        if(!(instance instanceof IAdProviderActivity))
        {
            AdvertisementUtility.LogError(String.format("Ad provider with class name %s is not implementing IAdProviderActivity.", nameOfClass));
            return;
        }
        IAdProviderActivity adProviderActivity = (IAdProviderActivity) instance;

        AdProviderActivities.put(nameOfClass, adProviderActivity);
    }

    public static void UnregisterAdProviderActivity(String nameOfClass)
    {
        if(!DoesInstanceExist())
        {
            return;
        }
        if(!AdProviderActivities.containsKey(nameOfClass))
        {
            AdvertisementUtility.LogError(String.format("Ad provider activity with class name %s is not registered.", nameOfClass));
            return;
        }
        AdProviderActivities.remove(nameOfClass);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Providers are called in the map's iteration order, not in registration order.
        for (IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        for (IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onStart();
        }
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        for (IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onRestart();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        for (IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onResume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        for (IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onPause();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        for (IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onStop();
        }
    }

    @Override
    public void onDestroy()
    {
        for (IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onDestroy();
        }
        // Providers are notified before the base call here, the reverse of the other callbacks.
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Providers hear about the back press before the base handling runs.
        for (IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            adProviderActivity.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The first provider that reports the result as handled stops the loop and makes this
        // return true, and the rest are not asked. With no providers, or none handling it, the
        // result is false.
        for(IAdProviderActivity adProviderActivity : AdProviderActivities.values())
        {
            if(adProviderActivity.onActivityResult(requestCode, resultCode, data))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the setup hint on each failed check, so every register or unregister call made before
     * the module exists produces one error.
     */
    private static boolean DoesInstanceExist()
    {
        if(s_instance == null)
        {
            AdvertisementUtility.LogError("An instance of HLAdvertisement as activity module doesn't exist yet. Did you add Advertisement as an activity module from your activity extending ActivityCore?");
            return false;
        }
        return true;
    }
}
