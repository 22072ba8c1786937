package hardlight.hladvertisement.applovinmax;

import com.applovin.sdk.AppLovinSdk;

import hardlight.hlcore.HLUnityCore;

/**
 * Holds the AppLovin SDK instance that the MAX providers load their ads through.
 */
public final class AppLovinMaxAdMediator
{
	public static AppLovinSdk GetSdk()
	{
		return AppLovinSdk.getInstance(HLUnityCore.Instance().GetAppContext());
	}
}
