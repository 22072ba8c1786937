package com.calvotor.sdk.agent.listener;

import android.os.Bundle;

/**
 * Push registration outcome and incoming push messages. The payload arrives as the Bundle of the
 * received message.
 */
public interface SGPushListener
{

	/**
	 * This event will be trigger as soon as registration for push notification
	 * is done.
	 */
	public void onRegistered();

	/**
	 * Even triggers if there was an error.
	 * 
	 * @param errorMessage
	 *            Error message
	 */
	public void onRegistrationError(String errorMessage);

	/**
	 * Event triggered when a push message is received
	 * 
	 * @param message
	 *            Bundle containing push message
	 */
	public void onPushMessageReceived(Bundle message);
}
