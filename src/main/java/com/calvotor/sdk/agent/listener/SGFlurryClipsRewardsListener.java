package com.calvotor.sdk.agent.listener;

/**
 * 
 * FlurryClipsRewardsListener is the listener which is used to get the rewards
 * notification of Flurry clips
 * 
 */
public interface SGFlurryClipsRewardsListener
{

	/**
	 * Called when some rewards are received from the ad network
	 * 
	 * @param rewardAmount
	 *            Reward amount
	 */
	public void onRewardsReceived(int rewardAmount);

	/**
	 * Called when everything is not fine while getting the rewards notification
	 */
	public void onRewardsError();

}
