/*
 * No-op implementation of the video view controller listener: every callback has an empty body, so
 * a subclass overrides only the events it needs.
 */
package com.mopub.mobileads;

import android.os.Bundle;
import android.view.View;

public class BaseVideoListener implements BaseVideoViewController.BaseVideoViewControllerListener {

	@Override
	public void onFinish() {
	}

	@Override
	public void onStartActivityForResult(Class activityClass, int requestCode, Bundle extras) {
	}

	@Override
	public void onSetRequestedOrientation(int requestedOrientation) {
	}

	@Override
	public void onSetContentView(View view) {
	}

}
