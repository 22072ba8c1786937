/*
 * Message codes for MRAID actions, delivered to an Android Handler.
 */
package com.nativex.monetization.mraid;

import android.os.Handler;
import android.os.Message;

public class MRAIDHandler extends Handler{
	/**
	 * The codes run from 200 to 208 with no repeats, and each is meant to be matched against
	 * Message.what.
	 */
	public static final int MSG_OPEN = 200;

	public static final int MSG_CLOSE = 201;

	public static final int MSG_EXPAND = 202;

	public static final int MSG_SET_EXPANDED_PROPERTIES = 203;

	public static final int MSG_SET_ORIENTATION_PROPERTIES = 204;

	public static final int MSG_SET_RESIZE_PROPERTIES = 205;

	public static final int MSG_PLAY_VIDEO = 206;

	public static final int MSG_RESIZE = 207;

	public static final int MSG_LOG = 208;
	
	@Override
	public void handleMessage(Message msg) {
		// The switch has only a default branch, so every message returns without any action.
		switch (msg.what) {
			default:
				return;
		}
	}
}
