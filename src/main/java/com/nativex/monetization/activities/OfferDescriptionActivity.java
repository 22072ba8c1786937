/*
 * Shows one offer's details full screen and, when the user proceeds, records the click on the
 * server before closing. The offer is handed over through the static transitOffer field, which the
 * caller must set before starting the activity. The offer type comes from an intent extra; it is
 * used to cancel the pending SDK callback on create and to complete it on pause. A proceed click
 * takes OfferClickManager's shared click lock and saves the click through the non-reward or the
 * regular path. The save callback then finishes the activity, unless it has already been
 * destroyed.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nativex.common.Log;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.AsyncTaskManager;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.ImageCacheManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.OfferClickManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.nonreward.NonRewardManager;
import com.nativex.monetization.theme.ThemeManager;
import com.nativex.monetization.ui.DeviceScreenSize;
import com.nativex.monetization.ui.MainLayoutParams;
import com.nativex.monetization.ui.OfferDescriptionLayout;

public class OfferDescriptionActivity extends Activity {
	private DeviceScreenSize screenSize;
	private OfferDescriptionLayout offerDescription = null;
	private RelativeLayout mainLayout = null;
	private OfferBasic offer = null;
	private boolean isFinished = false;
    public boolean proceedClicked = false;
    /**
     * Offer type from the EXTRA_OFFER_TYPE extra, 0 when absent; used by both the cancel in
     * onCreate and the completion in onPause.
     */
    private Integer actionType = 0;
	
	public static OfferBasic transitOffer = null; //must be set prior to starting this activity
	public static final String EXTRA_OFFER_TYPE = "offerType";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // Marked open before anything else; cleared again on proceed and in onDestroy.
        SDKResultManager.setOfferDescriptionOpen(true);
		super.onCreate(savedInstanceState);
		MonetizationSharedDataManager.setContext(getApplicationContext());
		screenSize = DensityManager.getDeviceScreenSize(this);
		MonetizationSharedDataManager.checkTheme();
		// requestFeature must come before any content is set, which is why setContentView is the
		// last step of onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		//Fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		createViews();
		setLayoutParams();
		
		// Takes the handed-over offer and clears the static field so a later start cannot pick it
		// up again; if the caller set nothing, offer stays null.
		offer = transitOffer;
		transitOffer = null;

        actionType = getIntent().getIntExtra(EXTRA_OFFER_TYPE, 0);

        SDKResultManager.cancelCallback(actionType);

		setContentView(mainLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MonetizationSharedDataManager.setContext(getApplicationContext());
		if (MonetizationSharedDataManager.isManagerInstantiated() == false) {
			AsyncTaskManager.cancelRequests();
			finish();
		}
		else {
            ServerRequestManager.getInstance().createSession();

			//Clear cache released state
			ImageCacheManager.getInstance().stopReleasingCache();
			
			// The offer and listeners are bound on every resume, replacing those from earlier
			// resumes.
			offerDescription.setOffer(offer);
			offerDescription.setOnProceedClicked( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click lock is shared across the SDK, so further taps are ignored until
					// the save callback turns clicks back on.
					if (!OfferClickManager.isClickDisabled()) {
						OfferClickManager.disableClick();
						proceedClicked = true;
						offerDescription.showProgressDialog();

						OnTaskCompletedListener onClickSaved = new OnTaskCompletedListener() {

							@Override
							public void onTaskCompleted(String res) {
                                if (offerDescription != null) {
                                    offerDescription.dismissProgressDialog();
                                }
                                // isFinished is set in onDestroy; once the activity is gone, the
                                // callback only dismisses the dialog.
                                if(!isFinished) {
                                    finish();
                                    OfferClickManager.enableClick();
                                }
							}

						};
						// Identity check: the click is saved as non-reward only when this exact
						// offer object is the current featured offer.
						if(NonRewardManager.getFeaturedOffer() == offer){
                            ServerRequestManager.getInstance().nonRewardSaveOfferClick(OfferDescriptionActivity.this, offer, actionType, onClickSaved);
						}
						else{
                            ServerRequestManager.getInstance().saveOfferClick(OfferDescriptionActivity.this, offer, actionType, onClickSaved);
						}
                        // The open flag drops as soon as the save is sent, before the callback
                        // closes the screen.
                        SDKResultManager.setOfferDescriptionOpen(false);
					}
				}
			});
			offerDescription.setOnCloseListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Runs on every pause, so leaving without finishing also ends the session and completes
        // the callback for actionType.
        SessionManager.endSession();
        SDKResultManager.actionCompleteStandardDelay(actionType, true);
		
		//Set cache for release if activity is finishing
		if(isFinishing())
			ImageCacheManager.getInstance().releaseLater();
	}

	private void createViews() {
		mainLayout = new RelativeLayout(this);

		offerDescription = new OfferDescriptionLayout(this, screenSize);
	    mainLayout.addView(offerDescription);
	}

	private void setLayoutParams() {
		RelativeLayout.LayoutParams params = new MainLayoutParams(this, screenSize);
		offerDescription.setLayoutParams(params);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setLayoutParams();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		isFinished = true; //Keeps the click callback from finishing the activity again
		// Clears the featured offer only if it is still the one shown here, so a newer featured
		// offer is left in place.
		if(offer != null && offer == NonRewardManager.getFeaturedOffer())
			NonRewardManager.setFeaturedOffer(null);
		// Cleanup failures are logged and do not stop the theme reset and session refresh below.
		try{
			offerDescription.release();
			mainLayout.removeAllViews();
			ImageCacheManager.getInstance().releaseLater();
		}catch(Exception e){
			Log.d("OfferDescriptionActivty: Unexpected exception caught in onDestroy().");
			e.printStackTrace();
		}
		
		ThemeManager.reset();
		
		//Refresh session
	    SessionManager.createSession();
        SDKResultManager.setOfferDescriptionOpen(false);
	}

	@Override
	public void onLowMemory() {
	    ImageCacheManager.getInstance().releaseLater();
	}
}
