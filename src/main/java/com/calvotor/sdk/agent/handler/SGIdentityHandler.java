/*
 * Runs the SDK's identity flows: it checks network and host reachability, shows web dialogs for
 * login, logout or the more-games page, and performs Facebook authorization. Entry points post
 * their work to the shared handler from sharedVars. They store originatingActivity, userAction and
 * fbPermissions before starting a HostAvailabilityTask, and its result reaches
 * onHostAvailabilityCheck, which reads those fields to open a dialog or undo them. Button events
 * from the login dialog reach WebViewEventsHandler.handleWebviewActions, which sets opt-out,
 * starts Facebook sign-on or logs out. Login state, opt-out and frequency live as keys in
 * sharedVars, so they outlast this object.
 */
package com.calvotor.sdk.agent.handler;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.handler.helper.SGIdentityHelper;
import com.calvotor.sdk.agent.handler.web.SGDialog;
import com.calvotor.sdk.agent.handler.web.SGWebViewClient;
import com.calvotor.sdk.agent.listener.SGAuthenticationListener;
import com.calvotor.sdk.agent.listener.SGEventListener;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;
import com.calvotor.sdk.agent.listener.SGWebViewEventListener;
import com.calvotor.sdk.lib.fb.AsyncFacebookRunner;
import com.calvotor.sdk.lib.fb.DialogError;
import com.calvotor.sdk.lib.fb.FBSessionStore;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.lib.fb.FacebookError;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SGIdentityHandler {

    /**
     * Request ids shared by the two inner task and listener classes: 101 and 102 route host-check
     * results in onHostAvailabilityCheck, while 103 and 104 tag dialog events for
     * onPageLoadComplete.
     */
    private static final int HOST_AVAILABILITY_SEGA = 101;
    private static final int HOST_AVAILABILITY_MORE_GAMES = 102;
    private static final int DIALOG_SEGA = 103;
    private static final int DIALOG_MORE_GAMES = 104;
    
    private static final String TAG = "SG_IDENTITY_HANDLER : ";
    /**
     * Set by the entry points and read later by async callbacks (host check, alert task, dialog
     * events), so it must be set before those callbacks run.
     */
    private Activity originatingActivity = null;
    /**
     * Stored so a login choice made inside the dialog can pass these permissions on to
     * doSingleSignOnToFB; both sign-on methods reset it to null when they start authorizing.
     */
    private String[] fbPermissions;
    /**
     * Decides whether failures raise alerts and whether the login page may open in its logged-in
     * variant.
     */
    private boolean userAction;
    
    private Facebook mFacebook = null;
    private SGMetricsData metricsData = null;
    private SGSharedVars sharedVars = null;
    private SGEventListener eventListener = null;

    private SGDialog dialogBox;
    private SGDialog moreGamesDialog;
    
    /**
     * 0 means no timing is running; it is set on the first matching more-games page load and reset
     * to 0 once the elapsed time is logged on dismiss.
     */
    private long moreGamesStartTime;
    
    /**
     * Constructor
     */
    public SGIdentityHandler(Context ctx, SGMetricsData data, SGSharedVars sharedVars, SGEventListener eventListener) {
    	this.metricsData = data;
    	this.sharedVars = sharedVars;
    	this.eventListener = eventListener;
    	// If getFbAppId throws InvalidParameterException, mFacebook stays null and only a debug
    	// line is logged.
    	try {
    		String fbappId = SGIdentityHelper.getFbAppId(ctx, this.sharedVars);
        	mFacebook = new Facebook(fbappId);
           	// Loads any previously saved session into the new instance.
           	FBSessionStore.restore(mFacebook, ctx);
    	}catch(InvalidParameterException e){
    		SGLog.logDebug(TAG, "FB session not created");
    	}
    }

    /**
     * Stores the player's Facebook id and requests a metrics id for it
     * @param uid the Facebook id, stored for future queries
     * @param type the id type (not used)
     */
    public void logplayerUid(String uid, String type) {
    	// Storing "fb_id" is also what makes isLoggedinWithFB return true.
    	sharedVars.storeKeyValue("fb_id", uid);
        SGIdentityHelper.getAndStoreMetricsId(uid, null, null, metricsData.getUuid(), sharedVars);
    }
    
    /**
     * returns whether user is logged in even after closing and resuming or switching to another application
     * @return returns true if user is logged in with fb
     */
    public boolean isLoggedinWithFB() {
    	// Depends only on the stored key, not on mFacebook, so it stays true across restarts until
    	// logout or setOptOut removes "fb_id".
    	return sharedVars.isKeyPresent("fb_id");
    }
    
    void setUserAction(boolean _userAction) {
    	userAction = _userAction;
    }
    
    boolean getUserAction() {
    	return userAction;
    }
    
    void setFbPermissions(String[] _fbPermissions) {
    	fbPermissions = _fbPermissions;
    }
    
    /**
     * Log in using SEGA ID
     * @param activity - the activity used for displaying the webpage
     * @param _userAction whether the call is user driven
     * @param _fbPermissions the permissions required
     */
    @SuppressWarnings("unused")
	public void checkAndShowSegaIdScreen(final Activity activity, final boolean _userAction, final String[] _fbPermissions) {	
    	// The progress dialog is created before the network check, so every failure path below
    	// must dismiss it.
    	sharedVars.getHandler().post(new Runnable() {
			@Override
			public void run() {
				SGWebViewClient.createProgressDialog(activity);
		    	if (!SGSharedUtil.isOnline(activity)) {
		    		// Offline alerts appear only for user-driven calls; other calls fail silently.
		    		if(_userAction) {
		    			SGIdentityHelper.showAlert(activity, "Alert!", "No network available, please try later.");
		    		}
		    		SGWebViewClient.dismissProgressDialog();
		    		return;
		    	}

		    	// These must be stored before the task runs, because onHostAvailabilityCheck and
		    	// the later steps read them.
		    	originatingActivity = activity;
		    	setUserAction(_userAction);
		    	setFbPermissions(_fbPermissions);
	    		HostAvailabilityTask task = new HostAvailabilityTask(HOST_AVAILABILITY_SEGA); 
	            task.execute("pages.publisher.example");
			}
		});
    }
    
    /**
     * Undoes the state set by checkAndShowSegaIdScreen after an unreachable host, alerting only
     * for user-driven calls.
     */
    private void rollbackCheckAndShowSegaIdScreenAfterNetworkCheck() {
    	if(getUserAction()) {
			SGIdentityHelper.showAlert(originatingActivity, "Alert!", "Host not reachable, please try later");
		}
		originatingActivity = null;
		fbPermissions = null;
		setUserAction(false);
		SGWebViewClient.dismissProgressDialog();
    }
    
    /**
     * Calls that are not user-driven always open the login variant, even when "fb_id" is stored.
     */
    private void continueCheckAndShowSegaIdScreenAfterNetworkCheck() {
    	if(getUserAction()) {
    		startLoginPage(isLoggedinWithFB());
    	}else {
    		startLoginPage(false);
    	}
    }
    
    private void startLoginPage(boolean isLoggedIn) {
    	String urlPrefix = SGIdentityHelper.constructUrlPrefixForSegaIdDialogBox(sharedVars);
    	// The suffix picks the page variant: a logged-in user gets prefix + "out", anyone else
    	// gets prefix + "in".
    	String url = urlPrefix+(isLoggedIn ? "out" : "in");
    	dialogBox = new SGDialog(originatingActivity, new WebViewEventsHandler(DIALOG_SEGA), url);
    	dialogBox.show();
    }
    
    /**
     * Displays the more games dialog box
     * @param activity - the activity to be associated.
     */
    public void showMoreGames(final Activity activity) {
    	// Stored before posting so displayMoreGames and the failure alert in
    	// onHostAvailabilityCheck can use it.
    	originatingActivity = activity;
    	
    	sharedVars.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Unlike the login flow, the offline alert is always shown, and the progress
				// dialog is created only after the check passes.
				if (!SGSharedUtil.isOnline(activity)) {
		    		SGIdentityHelper.showAlert(activity, "Alert!", "No network available, please try later.");
		    		return;
		    	}

		    	SGWebViewClient.createProgressDialog(activity);
	    		HostAvailabilityTask task = new HostAvailabilityTask(HOST_AVAILABILITY_MORE_GAMES); 
	            task.execute("mmp.publisher.example");
			}
		});
    }
    
    private void displayMoreGames() {
    	String url = SGIdentityHelper.getMoreGamesUrl(sharedVars, originatingActivity);

        moreGamesDialog = new SGDialog(originatingActivity, new WebViewEventsHandler(DIALOG_MORE_GAMES), url);
        moreGamesDialog.show();
    }

    /**
     * Do Single Sign On for the end user using Facebook app
     * @param activity - the activity used for displaying the webpage
     * @param listener - the listener to respond to results
     * @param fbPermissions - the permissions to be provided by the user
     */
    public void doSingleSignOnToFB(final Activity activity, final SGWebLoginListener listener, final String[] fbPermissions) {
    	// Validation runs on the caller's thread before any work is posted.
    	SGSharedUtil.validateActivity(activity);
    	originatingActivity = activity;

    	sharedVars.getHandler().post(new Runnable() {
			@Override
			public void run() { 
				// show alert task instance is created for displaying Alerts received from Server.
				final ShowAlertTask task = new ShowAlertTask();
		    	// Copies the requested permissions and adds "email" once if it is absent, e.g.
		    	// {"user_likes"} becomes {"user_likes","email"} and null becomes {"email"}.
		    	List<String> permissions = new ArrayList<String>();
		    	if(fbPermissions != null && fbPermissions.length > 0) {
		    		for(String data:fbPermissions) {
		    			permissions.add(data);
		    		}
		    	}
		    	if(!permissions.contains("email"))
		    		permissions.add("email");
		    	String[] perm = new String[permissions.size()];
		    	String[] perm1 = permissions.toArray(perm);
		    	// Clears stored permissions so a later dialog login does not reuse them.
		    	setFbPermissions(null);
		    	mFacebook.authorize(activity, perm1, new Facebook.DialogListener() {
		            public void onComplete(final Bundle values) {
		            	try {
		            		   
		            	// The session is saved before the login request, which runs on a new
		            	// thread so the network call stays off the handler's thread.
		            	FBSessionStore.save(mFacebook, activity);
		            	
		            	//moving to background thread 
		            	new Thread(new Runnable() {
							@Override
							public void run() {
			            		SGIdentityHelper.loginWithFB(mFacebook, listener, values, metricsData.getUuid(), sharedVars);
								
							}
						}).start(); 
					}
					catch(Exception e) {
					} 
		            	// ShowAlertTask fetches a server message on a background thread and shows
		            	// it on originatingActivity; this runs even if the save above threw.
		            	task.execute("http://pages.publisher.example/layer/default/en/success");
		            }
		            
		            // Only the listener is notified here; unlike onError, no server message is
		            // fetched.
		            public void onFacebookError(FacebookError e) {
		            	if(listener != null) {
		            		listener.onLoginError("Login with FB failed "+e.getLocalizedMessage());
		            	}
		            }
		
		            public void onError(DialogError e) {
		            	if(listener != null) {
		            		listener.onLoginError("Login with FB failed "+e.getLocalizedMessage());
		            	}
		            	task.execute("http://pages.publisher.example/layer/default/en/error");
		            }
		
		            // Cancellation produces no callback, so the listener is not told.
		            public void onCancel() {
		            }
		        }); 
		}
		});
    }
    
    /**
     * Do Single Sign On for the Sega Id user using Facebook app
     * @param activity - the activity used for displaying the webpage
     * @param listener - the listener to respond to results
     * @param fbPermissions - the permissions to be provided by the user
     */
    public void doSingleSignOnToFB(final Activity activity, final SGAuthenticationListener listener, final String[] fbPermissions) {
    	SGSharedUtil.validateActivity(activity);
    	sharedVars.getHandler().post(new Runnable() {
			@Override
			public void run() {
		    	// Example: {"email"} becomes {"email","user_birthday"}, and null becomes
		    	// {"email","user_birthday"}.
		    	List<String> permissions = new ArrayList<String>();
		    	if(fbPermissions != null && fbPermissions.length > 0) {
		    		for(String data:fbPermissions) {
		    			permissions.add(data);
		    		}
		    	}
		    	if(!permissions.contains("email"))
		    		permissions.add("email");
		    	if(!permissions.contains("user_birthday"))
		    		permissions.add("user_birthday");
		    	String[] perm = new String[permissions.size()];
		    	String[] perm1 = permissions.toArray(perm);
		    	setFbPermissions(null);
		    	mFacebook.authorize(activity, perm1, new Facebook.DialogListener() {
		            public void onComplete(final Bundle values) {
		            	try {
			            	FBSessionStore.save(mFacebook, activity);
			            	
			            	//moving to background thread 
			            	new Thread(new Runnable() {
								@Override
								public void run() {
				            		SGIdentityHelper.loginSegaIdWithFB(mFacebook, listener, values, metricsData.getUuid(), sharedVars);
								}
							}).start(); 	
						}
						catch(Exception e) {
						} 
		            }
		            
		            public void onFacebookError(FacebookError e) {
		            	if(listener != null) {
		            		listener.onError("Sega ID login with FB failed "+e.getLocalizedMessage());
		            	}
		            }
		
		            public void onError(DialogError e) {
		            	if(listener != null) {
		            		listener.onError("Sega ID login with FB failed"+e.getLocalizedMessage());
		            	}
		            }
		
		            public void onCancel() {
		            }
		        }); 
			}
		});
    }    
    
    /**
     * Get the Facebook connect instance.
     * @return Facebook object is returned
     */
    public Facebook getFbInstance() {
    	return mFacebook;
    }
    
    /**
     * Set the global opt-out flag for data collection
     */
    
    public void setOptOut() {
    	// Only a logged-in user has profile, token and "mat_id" removed; with "mat_id" now empty,
    	// handleAnonymousUser requests a fresh metrics id. The opt-out flag is stored in either
    	// case.
    	if(this.isLoggedinWithFB()) {
    		sharedVars.removeKeys(Arrays.asList(new String[]{"fb_id", 
    				"fb_email", "fb_realname", 
    				"fb_dob", "fb_pic_url","token",
    				"avatar_name","mat_id"}));
    		handleAnonymousUser(null);
    	}
    	
    	sharedVars.storeBooleanValue("optOut", true);
    }
    
    /**
     * Clear the global opt-out flag for data collection 
     */
    public void clearOptOut() {
    	sharedVars.storeBooleanValue("optOut", false);
    }
    
    /**
     * Checks whether user has opted out from tracking
     */
    public boolean isOptOut() {
    	return sharedVars.getBooleanKeyPresent("optOut");
    }
    
    /**
     * Set the data collection frequency
     * 
     * @param frequency the data collection frequency; ignored unless positive
     */
    public void setFrequency(int frequency) {
    	// Zero or negative values are ignored and the stored frequency is kept.
    	if(frequency >0)
    		sharedVars.storeIntValue("frequency", frequency);
    }
    
    /**
     * Log out the current user
     */
    public void logout(Context ctx) {
    	// Order: the identity logout first, then the Facebook logout only if "fb_id" is stored,
    	// then the token, avatar and "mat_id" keys are removed, so handleAnonymousUser fetches a
    	// new metrics id.
    	SGIdentityHelper.segaLogout(sharedVars);
        
    	if(isLoggedinWithFB()) {
    		logoutFromFB(ctx);
    		 // The session store is cleared at once here and again when the remote logout
    		 // completes in LogoutRequestListener.
    		 FBSessionStore.clear(ctx);
    	}
    	sharedVars.removeKeys(Arrays.asList(new String[]{"token",
    			"avatar_name","mat_id"}));
    	handleAnonymousUser(null);
    }
	
	/**
	 * The keys are removed before the async remote logout, so isLoggedinWithFB is false
	 * immediately, whatever the network outcome.
	 */
	private void logoutFromFB(Context ctx) {
		sharedVars.removeKeys(Arrays.asList(new String[]{"fb_id", 
				"fb_email", "fb_realname", 
				"fb_dob", "fb_pic_url","token",
				"avatar_name"}));
        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook); 
        asyncRunner.logout(ctx, new LogoutRequestListener(ctx));
	}
	
    /**
     * Handle anonymous user from the start
     * @param listener
     */  
	public void handleAnonymousUser(SGWebLoginListener listener) {
		// A metrics id is requested only when the stored "mat_id" is empty; errors are logged, not
		// thrown, and a null message is logged as "null" through string concatenation.
		if (sharedVars.getKey("mat_id").length() == 0) {
			try {
				SGIdentityHelper.getAndStoreMetricsId("", listener, null, metricsData.getUuid(), sharedVars);
			}catch (Exception e) {
				SGLog.logError(TAG, e.getMessage()+"");
			}
		}	
	}

	public boolean isFBSessionAvailable() {
		// Reports only that the instance exists, not that a user is authorized.
		return mFacebook !=null ;
	}
	
    /**
     * Called on the UI thread from onPostExecute; the dialog ids 103 and 104 never arrive here and
     * fall to the no-op branch.
     */
    private void onHostAvailabilityCheck(int requestId, boolean isHostReachable) {
		switch (requestId) {
		case HOST_AVAILABILITY_SEGA:
			if (isHostReachable) {
				continueCheckAndShowSegaIdScreenAfterNetworkCheck();
			} else {
				rollbackCheckAndShowSegaIdScreenAfterNetworkCheck();
			}
			break;
		case HOST_AVAILABILITY_MORE_GAMES:
	    	
	    	if (isHostReachable) {
	    		displayMoreGames();
	    	}
	    	else {
	    		// More-games failures dismiss the progress dialog, alert unconditionally and clear
	    		// originatingActivity.
	    		SGWebViewClient.dismissProgressDialog();
	    		SGIdentityHelper.showAlert(originatingActivity, "Alert!", "Host not reachable, please try later");
	    		originatingActivity = null;
	    	}
	    	break;
		case DIALOG_SEGA:
		default:
			break;
		}
    }
    
	private void onPageLoadComplete(int requestId, String url) {
		switch (requestId) {
		case DIALOG_MORE_GAMES:
			// Acts only when the loaded URL equals a freshly computed more-games URL, so
			// navigating to other pages inside the dialog does not repeat these calls or restart
			// the timer.
			if (url.contentEquals(SGIdentityHelper.getMoreGamesUrl(sharedVars, originatingActivity)) &&
				moreGamesDialog != null) {
		    	if( moreGamesStartTime == 0 ) {
		    		moreGamesStartTime = System.currentTimeMillis();
		    	}
				
				// Game ids come back through onFetchGameIds, which passes them to getGameStatus.
				moreGamesDialog.getGameIds();
				moreGamesDialog.getTemplate();
			}
			break;
		case DIALOG_SEGA:
		default:
			break;
		}
	}
	
	/**
	 * The reachability check runs off the UI thread, and the result goes to
	 * onHostAvailabilityCheck with the id given at construction.
	 */
	private class HostAvailabilityTask extends AsyncTask<String, Void, Boolean> {

		private int requestId;
		
		public HostAvailabilityTask(int requestId) {
			this.requestId = requestId;
		}

		@Override
		protected Boolean doInBackground(String... params) {
	        return SGIdentityHelper.checkSegaIdHostAvailability(params[0]);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			onHostAvailabilityCheck(requestId, result);
		}
	}
	
	private class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {

		Context mctx = null;
		public LogoutRequestListener(Context ctx) {
			// Keeps the application context so the listener does not hold onto the activity.
			mctx = ctx.getApplicationContext();
		}
		@Override
		public void onComplete(String response, Object state) {
			// The session store is cleared through the shared handler rather than on the runner's
			// callback thread.
			sharedVars.getHandler().post(new Runnable() {
				@Override
				public void run() {
					FBSessionStore.clear(mctx);
				}
			});
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			// Failures are only logged; the stored keys were already removed by logoutFromFB.
			SGLog.logError(TAG, "Facebook"+e.getMessage());
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			SGLog.logError(TAG, "Facebook"+e.getMessage());
		}

		@Override
		public void onIOException(IOException e, Object state) {
			SGLog.logError(TAG, "Facebook"+e.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			SGLog.logError(TAG, "Facebook"+e.getMessage());
		}
	}

	/**
	 * One instance per dialog; requestId tells which dialog the page events come from.
	 */
	private class WebViewEventsHandler implements SGWebViewEventListener {
		private int requestId;
		
		public WebViewEventsHandler(int requestId) {
			this.requestId = requestId;
		}
		
		@Override
		public void handleLoginAndOptOut() {
			// Flag order is handleLogin, handleLogout, setOptout, isAnonymous.
			handleWebviewActions("LOGIN_Screen", "LOGIN_OptedOut",true,false,true,false);
		}
		@Override
		public void handleLoginAndNoOptOut() {
			handleWebviewActions("LOGIN_Screen", "LOGIN_NotOptedOut",true,false,false,false);
		}
		@Override
		public void handleCancelAndOptOut() {
			handleWebviewActions("LOGIN_Screen", "Cancel_OptedOut",true,false,true,true);
		}
		@Override
		public void handleCancelAndNoOptOut() {
			handleWebviewActions("LOGIN_Screen", "Cancel_NotOptedOut",true,false,false,true);
		}
		@Override
		public void handleLogout() {
			handleWebviewActions("LOGOUT_Screen", "logout",false,true,false,false);
		}
		@Override
		public void handleCancel() {
			handleWebviewActions("LOGOUT_Screen", "cancel",false,false,false,false);
		}
		
		/**
		 * The login branch sets or clears opt-out and, unless anonymous, starts Facebook sign-on
		 * with the stored permissions and no listener; the logout branch calls logout. For
		 * example, handleCancelAndOptOut sets opt-out, skips sign-on and logs "Cancel_OptedOut".
		 * The event is logged with an empty value, and the login dialog is dismissed in every
		 * case.
		 */
		private void handleWebviewActions(String screen, String event, boolean handleLogin, boolean handleLogout, boolean setOptout, boolean isAnonymous ){
			HashMap<String, String> eventMap = new HashMap<String, String>();
			eventMap.put(event, "");
			if(handleLogin){
				if(setOptout)
					setOptOut();
				else
					clearOptOut();
				if(!isAnonymous)
				doSingleSignOnToFB(originatingActivity, (SGWebLoginListener)null, fbPermissions);
			}
			else if(handleLogout){
				logout(originatingActivity);
			}
			eventListener.logEvent(screen,eventMap);
			// Only the login dialog is dismissed here; the more-games dialog is untouched.
			if(dialogBox != null) {
				dialogBox.dismiss();
				dialogBox = null;
			}
		}

		@Override
		public void onLoadComplete(String url) {
			onPageLoadComplete(requestId, url);

		}

		@Override
		public void onFetchGameIds(String gameIds) {
			if (moreGamesDialog != null) {
				moreGamesDialog.getGameStatus(gameIds);
			}
		}

		@Override
		public void onPageDismiss() {
	    	// Logs whole elapsed seconds by integer division, e.g. 125400 ms becomes "125".
	    	if(requestId == DIALOG_MORE_GAMES && moreGamesStartTime != 0) {
	    		SGAgent.logEvent("SG_MG_TIME", String.valueOf((System.currentTimeMillis() - moreGamesStartTime)/1000));
	    		moreGamesStartTime = 0;
	    	}
		}
	}
	
	/**
	 * A null response shows nothing; any other string is shown on originatingActivity.
	 */
	private class ShowAlertTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
	        return SGIdentityHelper.getResponse(params[0]);
		}
		
		@Override
		protected void onPostExecute(String message) {
			if(message != null) {
				SGIdentityHelper.showAlertForLoginAndLogout(originatingActivity, null, message);
			}
		}
	}
}
