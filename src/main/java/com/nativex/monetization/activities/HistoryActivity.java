/*
 * Hosts the history screen: it builds a HistoryLayout sized to the device, fills it on resume, and
 * ties it to the SDK's shared session, image cache and result callback state. The history data
 * outlives the activity for a short time. onDestroy posts a delayed message to a static
 * HistoryPurger, and a new HistoryActivity resumed within that window cancels it, so a quick
 * reopening reuses the held history. An orientation change found through the saved bundle makes
 * onResume redraw the existing data instead of downloading it again.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.nativex.common.Log;
import com.nativex.monetization.communication.AsyncTaskManager;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.HistoryManager;
import com.nativex.monetization.manager.ImageCacheManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.theme.ThemeManager;
import com.nativex.monetization.ui.DeviceScreenSize;
import com.nativex.monetization.ui.HistoryLayout;
import com.nativex.monetization.ui.MainLayoutParams;

public class HistoryActivity extends Activity {
	/**
	 * Message code, and the delay in milliseconds, for clearing history after the activity is
	 * destroyed.
	 */
	private static final int MSG_PURGE = 4214;
	private static final int PURGE_CYCLE = 5000;
	public static final String KEY_ORIENTATION = "orientation";

	/**
	 * Static so a pending purge survives the destroyed activity; set back to null once it has
	 * purged, then recreated by the next onCreate.
	 */
	private static HistoryPurger purger = null;

	private RelativeLayout mainLayout = null;
	private HistoryLayout history = null;
	private boolean orientationChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MonetizationSharedDataManager.setContext(getApplicationContext());
		SDKResultManager.setHistoryOpen(true);
        // Callback type 1 is cancelled here and completed again in onDestroy. Resetting
        // OfferwallActivity.instantiated next lets a later offer wall build its layout instead of
        // finishing at once.
        SDKResultManager.cancelCallback(1);

        //Prepare Offerwall for future use
        OfferwallActivity.instantiated = false;

		createLayout();
		setContentView(mainLayout);

		if (purger == null) {
			purger = new HistoryPurger();
		}
		
		int orientation = getResources().getConfiguration().orientation;
		
		// No bundle means a fresh start. Otherwise the orientation saved by onSaveInstanceState is
		// compared with the current one; a missing key reads as -100, which matches no orientation
		// value, so it counts as a change.
		if(savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		else {
        	//Handle onCreate called during configuration change
        	orientationChange = (savedInstanceState.getInt(KEY_ORIENTATION, -100) != orientation);
        }
		
		savedInstanceState.putInt(KEY_ORIENTATION, orientation);

	}

	private void createLayout() {
		DeviceScreenSize screenSize = DensityManager.getDeviceScreenSize(this);
		MonetizationSharedDataManager.checkTheme();

		mainLayout = new RelativeLayout(this);
		history = new HistoryLayout(this, screenSize);
	    mainLayout.addView(history);
	  	setHistoryLayout(screenSize);

		// Close only finishes; onDestroy handles the session and callback state.
		history.setOnCloseClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        history.setOnRewardClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offer wall replaces this screen rather than stacking on top of it.
                ActivityManager.startOfferWallActivity(HistoryActivity.this);
                finish();
            }
        });

	}

	/**
	 * Sets new <code>LayoutParams</code> on the HistoryLayout
	 * based on the current DeviceScreenSize
	 * @param screenSize
	 */
	private void setHistoryLayout(DeviceScreenSize screenSize) {
		RelativeLayout.LayoutParams params = new MainLayoutParams(this, screenSize);
		history.setLayoutParams(params);
	}

    /**
     * LayoutParams must be recalculated on configuration change based on the new orientation
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-reads the device screen size so the layout params follow the new configuration.
        setHistoryLayout(DensityManager.getDeviceScreenSize(this));
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_ORIENTATION, getResources().getConfiguration().orientation);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (purger != null) {
			// Cancels a purge posted by an earlier destroyed instance so the held history is
			// reused.
			purger.removeMessages(MSG_PURGE);
		}
		MonetizationSharedDataManager.setContext(getApplicationContext());
		// Without an instantiated SDK manager, pending requests are cancelled and the screen
		// closes.
		if (MonetizationSharedDataManager.isManagerInstantiated() == false) {
			AsyncTaskManager.cancelRequests();
			finish();
		}
		else {
            ServerRequestManager.getInstance().createSession();
            ImageCacheManager.getInstance().stopReleasingCache();
			// Make sure that if an orientation change occurred, we refresh the the layout.
			Log.d("HistoryActivity: History is being refreshed");
			// After a rotation the existing entries are redrawn; otherwise history is fetched
			// again.
			if (orientationChange) {
				history.refresh();
			} else {
				history.downloadHistory();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
        ServerRequestManager.getInstance().endSession();
		
		// The image cache is scheduled for release only when this screen is closing, not when it
		// is merely covered.
		if(isFinishing())
			ImageCacheManager.getInstance().releaseLater();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Cleanup errors are swallowed so the purge, theme reset and callback steps below still
		// run.
		try{
			history.release();
			 ImageCacheManager.getInstance().releaseLater();
			mainLayout.removeAllViews();
		}catch(Exception e){}

		if (purger != null) {
			// Clears HistoryManager after 5000 ms unless a new HistoryActivity resumes first and
			// removes the message.
			purger.sendEmptyMessageDelayed(MSG_PURGE, PURGE_CYCLE);
		}

		ThemeManager.reset();
		
		//Refresh session
        SessionManager.createSession();
        // Marks history closed and completes the type 1 callback that onCreate cancelled.
        SDKResultManager.setHistoryOpen(false);
        SDKResultManager.actionCompleteStandardDelay(1, true);
	}

	@Override
	public void onLowMemory() {
		ImageCacheManager.getInstance().releaseLater();
	}

    /**
     * A static nested handler holds no reference to a destroyed activity; it runs on the looper of
     * the thread that created it in onCreate.
     */
    private static class HistoryPurger extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PURGE) {
                // Nulling purger makes the next onCreate create a fresh handler.
                HistoryManager.getInstance().clear();
                purger = null;
            }
        }
    }
}
