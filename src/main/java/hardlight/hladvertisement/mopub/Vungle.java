/*
 * Initialises the Vungle SDK once with the app context and tells a named Unity object when
 * initialisation has finished, whether it succeeded or not.
 */
package hardlight.hladvertisement.mopub;

import com.unity3d.player.UnityPlayer;
import com.vungle.warren.InitCallback;
import com.vungle.warren.error.VungleException;

import com.valdelix.hladvertisement.AdvertisementUtility;
import hardlight.hlcore.HLUnityCore;

public final class Vungle {

	private static final String LogPrefix = "[MoPub] [Vungle]";

	public static void Unity_Initialise(final String listenerName, String appID) {
		
		// A repeat call logs an error and returns without sending OnInitialisationFinished.
		if (com.vungle.warren.Vungle.isInitialized())
		{
			AdvertisementUtility.LogError(LogPrefix, "Already initialised.");
			return;
		}
		
		// Fully qualified because this class shares the SDK class's simple name.
		com.vungle.warren.Vungle.init(appID, HLUnityCore.Instance().GetAppContext(), new InitCallback() {
		        @Override
		        public void onSuccess() {
				    UnityPlayer.UnitySendMessage(listenerName, "OnInitialisationFinished", "");
		        }

		        @Override
		        public void onError(VungleException throwable) {
		    		AdvertisementUtility.LogError(LogPrefix, throwable.getLocalizedMessage());
				    // Failure also sends OnInitialisationFinished, so Unity carries on either way;
				    // the error itself is only logged.
				    UnityPlayer.UnitySendMessage(listenerName, "OnInitialisationFinished", "");
		        }

		        @Override
		        public void onAutoCacheAdAvailable(String placementId) {
		        }
		});
	}

}
