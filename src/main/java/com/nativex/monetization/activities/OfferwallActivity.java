/*
 * Hosts the native offer wall and uses the static instantiated flag to avoid building a second
 * one: an onCreate while the flag is set finishes at once without a layout. The built instance
 * creates an OfferwallLayout with rewards selected, downloads offers on resume, and can switch to
 * history, whose onCreate clears the flag. After the built instance is destroyed, a static handler
 * clears the offer and selected-currency data after 5000 ms. A new offer wall resumed first
 * cancels that, so a quick reopening reuses the data.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nativex.common.Log;
import com.nativex.monetization.communication.AsyncTaskManager;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.ImageCacheManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SelectedCurrencyManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.theme.ThemeManager;
import com.nativex.monetization.ui.DeviceScreenSize;
import com.nativex.monetization.ui.MainLayoutParams;
import com.nativex.monetization.ui.OfferwallLayout;

public class OfferwallActivity extends Activity {
	/**
	 * Static so a pending purge outlives the destroyed activity; nulled after it runs and
	 * recreated by the next built instance.
	 */
	private static OffersPurgerHandler purgeHandler = null;
	private static final int MSG_PURGE_OFFERS = 33003;
	private static final String KEY_ORIENTATION = "orientation";
	private static final int OFFERS_PURGE_CYCLE = 5000;
	/**
	 * True while a built instance exists; protected so HistoryActivity in the same package can
	 * reset it.
	 */
	protected static boolean instantiated = false;

	//The height and width of the device
    private DeviceScreenSize screenSize;

    //The main layout of this activity
	private RelativeLayout offerwallLayout = null;

	//The layout that will display the offers
	private OfferwallLayout offerwall = null;

    private boolean orientationChange = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
        SDKResultManager.setNativeOfferwallOpen(true);
        // Callback type 1, the same type HistoryActivity uses; completed again in onDestroy.
        SDKResultManager.cancelCallback(1);
		super.onCreate(savedInstanceState);
		MonetizationSharedDataManager.setContext(getApplicationContext());

        // A duplicate start finishes immediately and leaves offerwall null; onDestroy checks that
        // null to leave the shared flag and purge alone.
        if(instantiated){
            finish();
        }else{
            if (purgeHandler == null) {
                purgeHandler = new OffersPurgerHandler();
            }

            int orientation = getResources().getConfiguration().orientation;
            if(savedInstanceState != null) {
                // A saved orientation that differs from the current one, or a missing key read as
                // -100, marks this creation as a rotation.
                orientationChange = (savedInstanceState.getInt(KEY_ORIENTATION, -100) != orientation);
            }
            else {
                savedInstanceState = new Bundle();
            }

            savedInstanceState.putInt(KEY_ORIENTATION, orientation);

            instantiated = true;

            screenSize = DensityManager.getDeviceScreenSize(this);
            MonetizationSharedDataManager.checkTheme();

            offerwallLayout = new RelativeLayout(this);
            //Create the main layout of this activity
            offerwall = new OfferwallLayout(this, screenSize);
            offerwall.setRewardsSelected();

            setLayoutParams();

            offerwallLayout.addView(offerwall);
            setContentView(offerwallLayout);

            // History replaces the offer wall; HistoryActivity clears instantiated in its onCreate
            // so the wall can be built again later.
            offerwall.setHistoryListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open the history activity
                    ActivityManager.startHistoryActivity(OfferwallActivity.this);
                    finish();
                }
            });
            offerwall.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // close offerwall
                    finish();
                }
            });
        }
	}

	/**
	 * Sets new <code>LayoutParams</code> for the OfferwallLayout
	 * based on the current ScreenSize
	 */
	private void setLayoutParams() {
        // Uses the screen size captured in onCreate.
        ViewGroup.LayoutParams mainParams = new MainLayoutParams(this, screenSize);
        offerwall.setLayoutParams(mainParams);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_ORIENTATION, getResources().getConfiguration().orientation);
	}

	@Override
	protected void onResume() {
		super.onResume();
        MonetizationSharedDataManager.setContext(getApplicationContext());
        //Clear cache released state
        ImageCacheManager.getInstance().stopReleasingCache();

        // Without an instantiated SDK manager, requests are cancelled and the screen closes; the
        // image cache was already told to stop releasing.
        if(MonetizationSharedDataManager.isManagerInstantiated() == false){
            AsyncTaskManager.cancelRequests();
            finish();
        }
        else{
            // After a rotation the current offers are redrawn with no new session or download;
            // otherwise a session starts and offers are fetched.
            if(orientationChange)
                offerwall.refresh();
            else {
                ServerRequestManager.getInstance().createSession();
                offerwall.downloadOffers();
            }

            // Cancels a purge left by an earlier destroyed instance so its offers are reused.
            if(purgeHandler != null)
                purgeHandler.removeMessages(MSG_PURGE_OFFERS);
            // Cleared so later resumes, such as returning from another screen, download again.
            orientationChange = false;
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
        ServerRequestManager.getInstance().endSession();
		
		//Set cache for release if activity is finishing
		if(isFinishing())
			ImageCacheManager.getInstance().releaseLater();
	}

	@Override
	protected void onDestroy() {
		// Only the instance that built its layout releases the shared flag.
		if (offerwall != null) instantiated = false;
		super.onDestroy();

		if(offerwall != null){
			offerwall.release();
		}
		
		//Refresh session
	    SessionManager.createSession();

		// Schedules the purge 5000 ms ahead; a resume of a new built instance before then removes
		// the message.
		if (purgeHandler != null && offerwall != null) {
			purgeHandler.sendEmptyMessageDelayed(MSG_PURGE_OFFERS, OFFERS_PURGE_CYCLE);
		}

		ThemeManager.reset();
        if (offerwall != null) SDKResultManager.setNativeOfferwallOpen(false);
        // Completes the type 1 callback even for a duplicate instance that never built a layout.
        SDKResultManager.actionCompleteStandardDelay(1, true);

	}

	@Override
	public void onLowMemory() {
		ImageCacheManager.getInstance().releaseLater();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("OfferwallActivity: configuration changed");
        //Re-Initialize layout parameters on configuration change to set the new orientation
        setLayoutParams();
    }

	/**
	 * A static handler, so a pending message keeps no destroyed activity alive; it runs on the
	 * looper of the thread that created it.
	 */
	private static class OffersPurgerHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PURGE_OFFERS) {
				// Clears offers and releases the selected currency together, then nulls the
				// handler so the next built instance creates a new one.
				OfferManager.getInstance().clear();
				SelectedCurrencyManager.getInstance().release();
				purgeHandler = null;
			}
		}

	}
}
