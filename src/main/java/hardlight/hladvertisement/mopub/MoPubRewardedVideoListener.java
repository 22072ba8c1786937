/*
 * Receives MoPub's rewarded-ad callbacks and forwards each one to a fixed Unity object as a named
 * message, logging it first under the rewarded-video prefix. Load success, start, click and close
 * send an empty payload; load and show failures send the numeric error code and code name joined
 * by '|'; completion sends whether the reward succeeded.
 */
package hardlight.hladvertisement.mopub;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedAdListener;
import com.unity3d.player.UnityPlayer;

import com.valdelix.hladvertisement.AdvertisementUtility;

import java.util.Set;

public final class MoPubRewardedVideoListener implements MoPubRewardedAdListener {
	
    private static final String s_logPrefix = String.format("%s %s", "[MoPub]", "[RewardedVideo]");

	/**
	 * Fixed per instance, unlike the static names used by the banner and interstitial providers.
	 */
	private final String m_listenerName;
	
	public MoPubRewardedVideoListener(String listenerName)
	{
		m_listenerName = listenerName;
	}
	
	@Override
	public void onRewardedAdLoadSuccess(String adUnitId) {

		String message = String.format("Rewarded video load success of ad unit id %s.", adUnitId);
		AdvertisementUtility.Log(s_logPrefix, message);
		UnityPlayer.UnitySendMessage(m_listenerName, "OnLoaded", "");
	}

	@Override
	public void onRewardedAdLoadFailure(String adUnitId, MoPubErrorCode errorCode) {

		String message = String.format("Rewarded video load failure of ad unit id %s with error code %s.", adUnitId, errorCode);
		AdvertisementUtility.LogError(s_logPrefix, message);
		message = String.format("%s|%s", errorCode.getIntCode(), errorCode);
		UnityPlayer.UnitySendMessage(m_listenerName, "OnLoadFailed", message);
	}

	@Override
	public void onRewardedAdStarted(String adUnitId) {

		String message = String.format("Rewarded video started of ad unit id %s.", adUnitId);
		AdvertisementUtility.Log(s_logPrefix, message);
		UnityPlayer.UnitySendMessage(m_listenerName, "OnShown", "");
	}

	@Override
	public void onRewardedAdShowError(String adUnitId, MoPubErrorCode errorCode) {

		String message = String.format("Rewarded video playback error of ad unit id %s with error code %s.", adUnitId, errorCode);
		AdvertisementUtility.LogError(s_logPrefix, message);
		message = String.format("%s|%s", errorCode.getIntCode(), errorCode);
		// Show errors go to OnError rather than OnLoadFailed, so Unity can tell a playback failure
		// from a load failure.
		UnityPlayer.UnitySendMessage(m_listenerName, "OnError", message);
	}

	@Override
	public void onRewardedAdClicked(String adUnitId) {
		
		String message = String.format("Rewarded video clicked of ad unit id %s.", adUnitId);
		AdvertisementUtility.Log(s_logPrefix, message);
		UnityPlayer.UnitySendMessage(m_listenerName, "OnClicked", "");
	}

	@Override
	public void onRewardedAdClosed(String adUnitId) {
		
		String message = String.format("Rewarded video closed of ad unit id %s.", adUnitId);
		AdvertisementUtility.Log(s_logPrefix, message);
		UnityPlayer.UnitySendMessage(m_listenerName, "OnHidden", "");
	}

	@Override
	public void onRewardedAdCompleted(Set<String> adUnitIds, MoPubReward reward) {

		// Builds a line such as "Rewarded video completed of ad unit ids a b with reward label:
		// 'coins' amount: '5' and isSuccessful: 'true'." with a space after each ID.
		StringBuilder builder = new StringBuilder("Rewarded video completed of ad unit ids ");
		for (String adUnitId : adUnitIds) {
			builder.append(adUnitId).append(" ");
		}
		builder.append("with reward label: ").append("'").append(reward.getLabel()).append("'")
				.append(" amount: ").append("'").append(reward.getAmount()).append("'")
				.append(" and isSuccessful: ").append("'").append(reward.isSuccessful()).append("'.");
		AdvertisementUtility.Log(s_logPrefix, builder.toString());
		
		// Unity receives the literal text "true" or "false"; the label and amount are only logged.
		String successBoolean = reward.isSuccessful() ? "true" : "false";
		
		UnityPlayer.UnitySendMessage(m_listenerName, "OnReceivedReward", successBoolean);
	}

}
