package com.calvotor.sdk.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.AndroidException;

import com.calvotor.sdk.agent.handler.SGIdentityHandler;
import com.calvotor.sdk.agent.handler.SGMetricsData;
import com.calvotor.sdk.agent.handler.SGMetricsHandler;
import com.calvotor.sdk.agent.handler.SGPushHandler;
import com.calvotor.sdk.agent.handler.helper.SGFlurryHelper;
import com.calvotor.sdk.agent.handler.helper.SGIdentityHelper;
import com.calvotor.sdk.agent.handler.helper.SGLeaderboardHelper;
import com.calvotor.sdk.agent.leaderboard.SGLBCriteria;
import com.calvotor.sdk.agent.listener.SGAuthenticationListener;
import com.calvotor.sdk.agent.listener.SGFlurryClipsRewardsListener;
import com.calvotor.sdk.agent.listener.SGLeaderboardListener;
import com.calvotor.sdk.agent.listener.SGPushListener;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;
import com.calvotor.sdk.agent.push.SGActivity;
import com.calvotor.sdk.agent.push.SGPushService;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGNetworkMonitor;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * SGAgent<br>
 * SGAgent class.provides methods to integrate the SDK into Android applications.<br>
 * Initialise with {@link #init} method and then call any other methods as needed.
 * </p>
 */
public final class SGAgent {

	public static final String KEY_EMAIL = "email";
	public static final String KEY_PASSWORD = "pd";
	public static final String KEY_AVATARNAME = "an";
	public static final String KEY_DOB = "dob";
	public static final String KEY_REALNAME = "un";
	public static final String KEY_SUBTOPICS = "subTopicList";
	private static final String TAG = "SG_AGENT : ";
	private static SGMetricsData metricsData = null;
	private static SGSharedVars sharedVars = null;
	private static SGMetricsHandler metricsHandler = null;
	private static SGIdentityHandler identityHandler = null;
	private static SGPushHandler pushHandler = null;

	/**
	 * Sets up the shared state used by every other method. The context must be an Activity, and
	 * both keys must contain at least one non-whitespace character; "  " is rejected just like "".
	 */
	public static void init(Context ctx, String gameKey, String gameId){

		if (ctx == null) {
			throw new NullPointerException("Context cannot be null");
		}
		// An application context is rejected here, even though the receiver below is registered on
		// the application context.
		if (!(ctx instanceof Activity)) {
			throw new IllegalArgumentException(
					"Invalid context parameter. Use an activity instead of application context");
		}
		// The trim check already covers the empty case; the length check only short-circuits
		// before trimming. The same pattern is used for every string argument below.
		if (gameKey == null || gameKey.length() == 0
				|| gameKey.trim().length() == 0) {
			throw new IllegalArgumentException("game key cannot be null or empty");
		}
		if (gameId == null || gameId.length() == 0
				|| gameId.trim().length() == 0) {
			throw new IllegalArgumentException("game id cannot be null or empty");
		}
		// metricsData doubles as the "initialised" flag. Every later init call is a no-op, even
		// with a different context, game key or game id; the first values stay in effect for the
		// life of the process.
		if (metricsData == null) {
			metricsData = new SGMetricsData(ctx);
			sharedVars = new SGSharedVars(ctx, gameKey, gameId);
			metricsHandler = new SGMetricsHandler(ctx, metricsData, sharedVars);
			identityHandler = new SGIdentityHandler(ctx, metricsData, sharedVars,
					metricsHandler);
			// The receiver is registered on the application context so it outlives the activity
			// passed in. Because this sits inside the once-only block, only one receiver is ever
			// registered per process.
			ctx.getApplicationContext().registerReceiver(
					new SGNetworkMonitor(sharedVars),
					new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

			// Runs once, on the first init only; identityHandler is assigned just above, so this
			// call must stay after that assignment or it would dereference null. Called with a
			// null listener, so no login callback is delivered for this automatic check.
			handleAnonymousUser(null);
		}
	}

	/**
	 * Enables Push messaging for the game. Activity, Sender id and other levels
	 * app key should be given as parameters. This API should be called after
	 * {@link SGAgent#init(Context, String, String)} method in the Activity from where push messages should be
	 * created.
	 * 
	 * @param activity
	 *            - Activity reference to invoke Push service.
	 * @param senderId
	 *            - The Sender ID that you receive as the result of your
	 *            registration process (see Registering for GCM).
	 * @param otherLevelAppkey
	 *            - App key of your other levels to identify another app
	 *            duplication.
	 * @throws NullPointerException
	 *             - if the given activity is null.
	 * @throws IllegalArgumentException
	 *             - if the given sender id is empty or null.
	 * @throws IllegalArgumentException
	 *             - if the game key for other levels is empty or null.
	 */
	public static void enablePush(Activity activity, String senderId,
			String otherLevelAppkey) {
		// This is checked before the argument checks, so an uninitialised agent always reports
		// IllegalStateException, even when the arguments are also invalid.
		if (metricsData == null) {
			throw new IllegalStateException(
					"SGAgent not initialised. Initialise SGAgent with init API");
		}
		// SDK level 8 corresponds to Android 2.2, the lowest version the push service accepts
		// here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException(
					"Your device OS version is lower than Android 2.2."
							+ "Push Message Service is not available ");
		}
		if (activity == null) {
			throw new NullPointerException("Activity cannot be null");
		}
		if (senderId == null || senderId.length() == 0
				|| senderId.trim().length() == 0) {
			throw new IllegalArgumentException("Sender ID cannot be null or empty");
		}
		if (otherLevelAppkey == null || otherLevelAppkey.length() == 0
				|| otherLevelAppkey.trim().length() == 0) {
			throw new IllegalArgumentException(
					"Other levels app key cannot be empty or null");
		}
		// The handler is built once, with the first activity and other-levels key. Later calls
		// only re-register with the new sender id; the activity and app key from those calls are
		// ignored.
		if (pushHandler == null) {
			pushHandler = new SGPushHandler(activity, senderId,
					otherLevelAppkey, sharedVars);
		} else {
			pushHandler.register(senderId);
		}
	}

	/**
	 * Enables Push messaging for the game. Activity, Sender id and other levels
	 * app key should be given as parameters. This API should be called after
	 * {@link SGAgent#init(Context, String, String)} method in the Activity from where push messages should be
	 * created.
	 * 
	 * @param activity
	 *            - Activity reference to invoke Push service.
	 * @param senderId
	 *            - The Sender ID that you receive as the result of your
	 *            registration process (see Registering for GCM).
	 * @param otherLevelAppkey
	 *            - App key of your other levels to identify another app
	 *            duplication.
	 * @throws NullPointerException
	 *             - if the given activity is null.
	 * @throws IllegalArgumentException
	 *             - if the given sender id is empty or null.
	 * @throws IllegalArgumentException
	 *             - if the game key for other levels is empty or null.
	 */
	public static void enablePush(final Activity activity, String senderId,
			String otherLevelAppkey, final String gameObject,
			final String onSuccessMethod, final String onFailureMethod) {
      
		// The listener is installed before registration starts, so a registration result that
		// arrives straight away still reaches the Unity callbacks.
		setPushListener(new SGPushListener() {

			@Override
			public void onRegistered() {
				// Unity messages are posted through the activity's UI thread. A null gameObject or
				// method name suppresses the message, but the log entry is still written.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SGLog.logDebug(TAG, "Unity - Push registration success ");
						if (gameObject != null && onSuccessMethod != null) {
							UnityPlayer.UnitySendMessage(gameObject,
									onSuccessMethod, "Push registration success");
						}
					}
				});
			}

			@Override
			public void onRegistrationError(final String error) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SGLog.logDebug(TAG, "Unity - Push registration failed "
								+ error);
						if (gameObject != null && onFailureMethod != null) {
							UnityPlayer.UnitySendMessage(gameObject,
									onFailureMethod, error);
						}
					}
				});
			}

			// Push payloads are deliberately dropped for Unity callers; only registration outcomes
			// are forwarded.
			@Override
			public void onPushMessageReceived(Bundle pushValues) {

			}
		});
		// This delegates to the three-argument overload, so all of its initialisation and argument
		// checks apply after the listener has already been replaced.
		enablePush(activity, senderId, otherLevelAppkey);
	}

	/**
	 * If sound needs to be customized on push message
	 * receipt,use this before calling {@link #enablePush}
	 * 
	 * @param value
	 *            true : enabled | false : disabled
	 */
	public static void setPushSoundEnabled(boolean value) {
		// Before init this silently does nothing. Call it after init and before enablePush for the
		// setting to take effect.
		if (sharedVars != null) {
			sharedVars.storeBooleanValue("sg_push_sound", value);
		}
	}

	/**
	 * If vibration needs to be customized on push
	 * message receipt,use this before calling {@link #enablePush}
	 * 
	 * @param value
	 *            true : enabled | false : disabled
	 */
	public static void setPushVibrationEnabled(boolean value) {
		// Same rule as the sound flag: it is a silent no-op until init has created sharedVars.
		if (sharedVars != null) {
			sharedVars.storeBooleanValue("sg_push_vibration",
					value);
		}
	}

	/**
	 * Use this API to display push messages inbox. It will display the push
	 * messages list populated from the server based on the level you are at.
	 * 
	 * @param activity
	 *            - Activity reference to get launched by the SDK
	 * @throws NullPointerException
	 *             - if the given activity is null.
	 */	
	public static void showPushMessages(Activity activity) {
		if (metricsData == null) {
			throw new IllegalStateException(
					"SGAgent not initialised. Initialise SGAgent with init API");
		}
		if (activity == null) {
			throw new NullPointerException("Activity cannot be null");
		}
		// Any failure to launch is only logged; the caller gets no exception and no callback.
		try {
			Intent intent = new Intent(activity, SGActivity.class);
			// SINGLE_TOP reuses an inbox that is already on top instead of stacking a second copy.
			// NEW_TASK is set as well, even though an Activity context is passed.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("action", "load");
			activity.startActivity(intent);
		} catch (Exception e) {
			SGLog.logDebug(TAG, "Unable to load push inbox");
		}
	}

	/**
	 * {@link SGPushListener} Implementation should be provided in order to receive
     * Push Message callback and the registration states(onRegistered and onRegistrationError).
	 * 
	 * @see #enablePush(Activity, String, String)
	 * @see #enablePush(Activity, String, String, String, String, String)
	 * 
	 * @param listener
	 *            - SGPushListener implementation
	 */
	public static void setPushListener(SGPushListener listener) {
		SGPushService.setListener(listener);
	}

	/**
	 * Records the score in leaderboard of Level 2 with given event.
	 * 
	 * @param event
	 *            - The board in which the score should be recorded.
	 * @param score
	 *            - The score which the user has obtained.
	 * @param isHigher
	 *            - flag passed on with the score to the leaderboard.
	 * @param metaData
	 *            - with entries in key-value pair.
	 * @param listener
	 *            - SGLeaderboardListener implementation
	 * @throws AndroidException
	 *             - if the given event is empty or null.
	 * @throws AndroidException
	 *             - if the given score is negative.
	 * 
	 */
	public static void recordScore(String event, long score, boolean isHigher,
			Map<String, String> metaData, SGLeaderboardListener listener) throws AndroidException {
		if (metricsData == null) {
			throw new AndroidException(
					"SGAgent not initialised. Initialise SGAgent with init API");
		}
		if (event == null || event.length() == 0 || event.trim().length() == 0) {
			throw new AndroidException("Event cannot be null or empty");
		}

		// Zero is accepted; only negative scores are rejected.
		if (score < 0) {
			throw new AndroidException(
					"Invalid score. Score cannot be negative");
		}
		// The login check comes after the argument checks, so bad arguments are reported first
		// even when no player is logged in.
		if (!isPlayerLoggedIn()) {
			throw new AndroidException(
				"Record score failed. Player not logged in with FB.");
		}
		SGLeaderboardHelper.recordScore(sharedVars, event, score, isHigher, metaData, listener);
	}

	/**
	 * get Multiple leaderboards according to the given criteria.
	 * 
	 * @param event
	 *            - The leaderboard event which needs to populated
	 * @param criteriaArray
	 *            - Contains Leaderboard and corresponding filters
	 * @param isReverse
	 *            - flag passed on with the leaderboard request.
	 * @param listener
	 *            - instance of SGLeaderboardListener
	 * @throws AndroidException
	 *             - if the given event is empty or null.
	 * @throws AndroidException
	 *             - if the given criteria is empty or null.
	 */

	public static void getLeaderboards(String event,
			SGLBCriteria[] criteriaArray, boolean isReverse, SGLeaderboardListener listener)
			throws AndroidException {
		if (metricsData == null) {
			throw new AndroidException(
					"SGAgent not initialised. Initialise SGAgent with init API");
		}
		if (event == null || event.length() == 0 || event.trim().length() == 0) {
			throw new AndroidException("Event cannot be null or empty");
		}
		// An empty array fails here; each entry's leaderboard name must contain non-whitespace. A
		// null element in the array would cause a NullPointerException on the getter rather than
		// an AndroidException.
		if (criteriaArray == null || criteriaArray.length == 0) {
			throw new AndroidException(
					"Invalid criteria, at least one criteria should be defined");
		} else {
			for (SGLBCriteria criteria : criteriaArray) {
				if (criteria.getLeaderboardName() == null
						|| criteria.getLeaderboardName().length() == 0
						|| criteria.getLeaderboardName().trim().length() == 0) {
					throw new AndroidException(
							"Invalid criteria, one or more criteria have invalid leaderboard name");
				}
			}
		}
		// Without a listener the call does nothing, because results are only delivered through the
		// listener. Validation still runs, and may still throw, either way.
		if (listener != null) {
			SGLeaderboardHelper.getLeaderboards(sharedVars, event, criteriaArray, isReverse, listener);
		}
	}

	/**
	 * get Leaderboard of Level2 along with Facebook friends information
	 * 
	 * @param activity
	 *            - the Activity to which this Leaderboard needs to be attached.
	 * @param event
	 *            - the Leaderboard event which needs to be populated
	 * @param isReverse
	 *            - flag passed on with the leaderboard request.
	 * @param imgWidth
	 *            - width of the profile pictures
	 * @param imgHeight
	 *            - height of the profile pictures
	 * @param includeMeta
	 *            - Map containing the key,value pair.
	 * @param excludeMeta
	 *            - Map containing the key,value pair.
	 * @param listener
	 *            - instance of SGLeaderboardListener
	 * @throws AndroidException
	 *             - if the given activity is null or empty.
	 * @throws AndroidException
	 *             - if the given event is empty or null.
	 */
	public static void getFriendsScore(Activity activity, String event,
			boolean isReverse, int imgWidth, int imgHeight,
			Map<String, String> includeMeta, Map<String, String> excludeMeta, 
			SGLeaderboardListener listener) throws AndroidException {

		if (metricsData == null) {
			throw new AndroidException(
					"SGAgent not initialised. Initialise SGAgent with init API");
		}
		if (activity == null) {
			throw new AndroidException("Activity cannot be null");
		}
		if (event == null || event.length() == 0 || event.trim().length() == 0) {
			throw new AndroidException("Event cannot be null or empty");
		}
		if (!isPlayerLoggedIn()) {
			throw new AndroidException("Get friends score failed. Player not logged in with FB.");
		}
		// As in getLeaderboards, a null listener skips the request after all the checks have
		// passed.
		if (listener != null) {
			SGLeaderboardHelper.getFriendsScore(activity,
					identityHandler.getFbInstance(), sharedVars, event, isReverse, imgWidth,
					imgHeight, includeMeta, excludeMeta, listener);
		}
	}

	/**
	 * download profile picture of a specified user.
	 * 
	 * @param activity
	 *            - the Activity to which this Leaderboard needs to be attached.
	 * 
	 * @param fbID
	 *            - pass the ID of the Facebook user whose profile picture needs
	 *            to be fetched.
	 * 
	 * @param imgWidth
	 *            - width of the profile picture.
	 * 
	 * @param imgHeight
	 *            - height of the profile picture.
	 * 
	 * @param listener
	 *            - instance of SGLeaderboardListener
	 */
	public static void getFacebookPicture(final Activity activity, String fbID,
			int imgWidth, int imgHeight, SGLeaderboardListener listener) 
			throws AndroidException {
		if (metricsData == null) {
			throw new AndroidException(
					"SGAgent not initialised. Initialise SGAgent with init API");
		}
		if (activity == null) {
			throw new AndroidException("Activity cannot be null");
		}
		// Unlike the other picture parameters, fbID is not validated here.
		if (!isPlayerLoggedIn()) {
			throw new AndroidException("Get facebook picture failed. Player not logged in with FB.");
		}
		if(listener!=null){
			SGLeaderboardHelper.getFacebookPicture(activity, fbID, identityHandler
					.getFbInstance(), sharedVars, imgWidth, imgHeight, listener);
		}
	}

	/**
	 * Handles the anonymous (not logged in) user.
	 * 
	 * @param listener
	 *            {@link SGWebLoginListener}
	 */
	public static void handleAnonymousUser(SGWebLoginListener listener) {
		// Calling this before init throws a NullPointerException, because identityHandler is only
		// created in init.
		identityHandler.handleAnonymousUser(listener);
	}

	/**
	 * FB login status -True: if player is logged in with FB. False: if not
	 * logged in with FB
	 */
	public static boolean isPlayerLoggedIn() {
		// This depends on identityHandler, so it must not be called before init. recordScore and
		// the other score methods check init first for that reason.
		return identityHandler.isLoggedinWithFB();
	}

    /**
     * Checks whether FB Operations are supported on the device.
     * 
     * @return True if supported | False if unsupported
     */
    public static boolean isFBOperationSupported() {
        return identityHandler.isFBSessionAvailable();
    }
    
	/**
	 * FB login
	 * 
	 * @param activity
	 *            - Activity reference to invoke Facebook login.
	 * 
	 * @param listener
	 *            - instance of SGWebLoginListener.
	 */
	public static void loginWithFB(final Activity activity, SGWebLoginListener listener) {
	    loginWithFB(activity, listener, null);
	}
	
    public static void loginWithFB(final Activity activity, SGWebLoginListener listener, String[] permissions) {
        // FB support is checked before login is attempted. When it is unavailable, the caller gets
        // an exception instead of a listener callback.
        if (!identityHandler.isFBSessionAvailable()) {
            throw new UnsupportedOperationException(
                    "FB operations not supported. To enable, include fbappId in app metadata and call init");
        }
        identityHandler.doSingleSignOnToFB(activity, listener, permissions);
    }

	/**
	 * Facebook login for Unity
	 * 
	 * @ param activity - Activity reference to invoke Facebook login. @ param
	 * gameObject - Gameobject in Unity that must receive the callbacks. @ param
	 * onSuccessMethod - Method on the above mentioned game object that must be
	 * invoked on successful logging in. @ param onFailureMethod - Method on the
	 * above mentioned game object that must be invoked on failed log in.
	 * */
	public static void loginWithFB(final Activity activity,
			final String gameObject, final String onSuccessMethod,
			final String onFailureMethod) {
		// This is the Unity adapter. Both outcomes are marshalled onto the activity's UI thread
		// before being sent to Unity, and no custom permissions are requested.
		loginWithFB(activity, new SGWebLoginListener() {

			@Override
			public void onLoginError(final String error) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SGLog.logDebug(TAG, "Unity - FB login failed " + error);
						if (gameObject != null && onFailureMethod != null) {
							UnityPlayer
									.UnitySendMessage(gameObject, onFailureMethod,
											error);
						}
					}
				});
			}

			@Override
			public void onLoginComplete(Bundle values) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SGLog.logDebug(TAG, "Unity - FB login success");
						if (gameObject != null && onSuccessMethod != null) {
							UnityPlayer.UnitySendMessage(gameObject,
									onSuccessMethod, "FB Login success");
						}
					}
				});
			}
		});
	}

	/**
	 * FB login for any logged out user. On user action the screen is always
	 * shown; otherwise only if the user is not logged in, has not opted out
	 * and the pop-up frequency is reached.
	 * 
	 * @ param activity
	 */
	public static void checkAndShowSegaIdScreen(final Activity activity, boolean userAction) {
	    checkAndShowSegaIdScreen(activity, userAction, null);
	}
	
	public static void checkAndShowSegaIdScreen(final Activity activity, boolean userAction, String[] permissions) {
	    if (!identityHandler.isFBSessionAvailable()) {
            throw new UnsupportedOperationException(
                    "FB operations not supported. To enable, include fbappId in app metadata and call init");
        }
		// A user-initiated request bypasses the logged-in, opt-out and frequency gates. An
		// automatic prompt needs all three: not logged in, not opted out, and the frequency
		// reached.
		if(userAction){
			identityHandler.checkAndShowSegaIdScreen(activity, true, permissions);
		}
		else{
			// Evaluation short-circuits in this order, so the stored frequency is only consulted
			// for logged-out users who have not opted out.
			if (!isPlayerLoggedIn() && !isPlayerOptOut() && isFrequencyReached()) {
				identityHandler.checkAndShowSegaIdScreen(activity, false, permissions);
			}
		}
	}

	/**
	 * Logs out the player
	 * 
	 * @param ctx
	 *            - Context reference.
	 */
	public static void logout(Context ctx) {
		identityHandler.logout(ctx);
	}

	/**
	 * use this to show More Games Page.
	 * 
	 * @throws NullPointerException
	 *             - if the given activity is null.
	 */
	public static void showMoreGames(Activity activity) {
		// Only the activity is checked. Calling this before init fails on identityHandler instead.
		if (activity == null) {
			throw new NullPointerException("Activity cannot be null");
		}

		identityHandler.showMoreGames(activity);
	}

	/**
	 * Use this to get the Flurry Clips rewards for the player.
	 * 
	 * @param rewardsListener
	 *            - SGFlurryClipsRewardsListener impl.
	 */
	public static void getFlurryClipsRewards(SGFlurryClipsRewardsListener rewardsListener) {
	    // metricsData has no init guard here, so calling this before init throws a
	    // NullPointerException.
	    SGFlurryHelper.fetchRewards(
	            metricsData.getUuid(), rewardsListener, sharedVars);
	}

	/**
	 * Use this API for updating Sega profile of logged in user either
	 * Facebook or E-mail
	 * 
	 * @param avatar_name
	 *            - updated Avatar name for the user
	 * @param listener
	 *            - instance of SGAuthenticationListener
	 * */
	public static void updateProfile(String avatar_name, SGAuthenticationListener listener) {
		// The avatar name must contain non-whitespace. The listener is not checked.
		if (avatar_name == null || avatar_name.length() == 0
				|| avatar_name.trim().length() == 0) {
			throw new IllegalArgumentException(
					"Avatar name cannot be null OR empty");
		}
		SGIdentityHelper.updateSegaProfile(avatar_name, 
				metricsData.getUuid(), sharedVars, listener);
	}
	
	/**
     * Use this API to fetch the installation date
     *
     * @param listener
     *            - instance of SGAuthenticationListener
     * */
	public static void getDeviceFirstSeenDate(SGAuthenticationListener listener){
		SGIdentityHelper.getDeviceFirstSeenDate(metricsData.getUuid(), sharedVars, listener);
	}

	/**
	 * Use this API for re-sending verification email
	 * 
	 * @param email_id
	 *            - email id of the user
	 * @param listener
	 *            - instance of SGAuthenticationListener
	 * */
	public static void resendVerificationEmail(String email_id,
			SGAuthenticationListener listener) {
		// Validation happens in the shared utility before any request is made; failures surface
		// from that call.
		SGSharedUtil.validateEmailID(email_id);
		SGIdentityHelper.resendVerificationEmail(email_id, 
				metricsData.getUuid(), sharedVars, listener);
	}

	/**
	 * Use this API for forgot password functionality
	 * 
	 * @param email_id
	 *            - email id of the user
	 * @param listener
	 *            - instance of SGAuthenticationListener
	 * */
	public static void forgotPassword(String email_id, SGAuthenticationListener listener) {
		SGSharedUtil.validateEmailID(email_id);
		SGIdentityHelper.forgotPassword(email_id, sharedVars, listener);
	}

	/**
	 * Use this API to pop-up Sega login screen. Call this method only on user
	 * initiation.
	 * 
	 * @param activity
	 *            - Activity reference to invoke Facebook login.
	 * @param listener
	 *            - instance of SGAuthenticationListener.
	 * */
	public static void loginSegaIdWithFB(Activity activity,
			SGAuthenticationListener listener) {
	    loginSegaIdWithFB(activity, listener, null);
	}

	public static void loginSegaIdWithFB(Activity activity,
            SGAuthenticationListener listener, String[] permissions) {
        if (!identityHandler.isFBSessionAvailable()) {
            throw new UnsupportedOperationException(
                    "FB operations not supported. To enable, include fbappId in app metadata and call init");
        }
        identityHandler.doSingleSignOnToFB(activity, listener, permissions);
    }
	/**
	 * Use this API to login with your registered Sega ID account. Call this
	 * method only on user initiation.
	 * 
	 * @param email_id
	 *            - email id of the user
	 * @param pwd
	 *            - password of the user
	 * @param listener
	 *            - instance of SGAuthenticationListener.
	 * */
	public static void loginSegaIdWithEmail(String email_id, String pwd,
			SGAuthenticationListener listener) {
		// The e-mail and password are validated together before the login request is issued.
		SGSharedUtil.validateSegaIDParams(email_id, pwd);
		SGIdentityHelper.segaLogin(email_id, pwd, listener, 
				metricsData.getUuid(), sharedVars);
	}

	/**
	 * Use this API to register for Sega ID
	 * 
	 * @param registerParams
	 *            - JsonObject with following contents : { "email": "",
	 *            "pd":"", "an":"", "dob":"" }
	 * @param listener
	 *            - instance of SGAuthenticationListener.
	 * */
	public static void registerSegaIdWithEmail(JSONObject registerParams,
			SGAuthenticationListener listener) {
		// registerParams is expected to use the KEY_* field names declared at the top of this
		// class.
		SGSharedUtil.validateSegaRegistrationParams(registerParams);
		SGIdentityHelper.segaRegister(registerParams, 
				metricsData.getUuid(), listener, sharedVars);
	}

	/** @return - the current FB instance.
	 */
	public static Facebook getFacebookInstance() {
		return identityHandler.getFbInstance();
	}

	/**
	 * do this - if a user opt outs out of Sega Id popup screen. will not ask
	 * user to login for Sega ID.
	 */
	public static void setPlayerOptOut() {
		identityHandler.setOptOut();
	}

	/**
	 * call this method if opted out user has logged in again. reset the opt Out
	 * flag
	 */
	public static void clearPlayerOptOut() {
		identityHandler.clearOptOut();
	}

	/**
	 * @return true - is user has opted out for Sega ID popup. false - user has
	 *         not opted out.
	 */
	public static boolean isPlayerOptOut() {
		return identityHandler.isOptOut();
	}

	public static void setSegaIdPopUpFrequency(int value) {
		identityHandler.setFrequency(value);
	}

	/**
	 * Use this API to record Developer's identity
	 * 
	 * @param identity
	 *            - developer specified identity of the user
	 * @param key
	 *            - developer specified key for the above identity
	 * */
	public static void logPlayerIdentity(String identity, String key) {
		// The identity value is logged before it is stored.
		SGLog.logInfo(TAG, key + " : " + identity);
		identityHandler.logplayerUid(identity, key);
	}

	/**
	 * Sets the market type. Used for identifying users from different
	 * marketplaces.
	 * */
	public static void setMarketPlace(int marketType) {
		metricsData.setPublisherKey(marketType);
	}

	/**
	 * use this to start a new Agent session. Please note, to end the session
	 * when the activity ends, use {@link #endSession(Context)}
	 * 
	 * @param ctx Context reference.
	 */
	public static void startSession(Context ctx) {
		metricsHandler.startSession(ctx);
	}

	/**
	 * use this to end an agent session on application exit
	 * 
	 * @param ctx
	 *            Context reference.
	 */
	public static void endSession(Context ctx) {
		metricsHandler.endSession(ctx);
	}

	/**
	 * Reports an event to metrics server
	 * 
	 * @param event
	 *            - the agent event
	 */
	public static void logEvent(String event) {
		metricsHandler.logEvent(event);
	}

	/**
	 * Reports an event to metrics server along with a value for the event
	 * 
	 * @param event
	 *            - the agent event
	 * @param value
	 *            - value for the event
	 */
	public static void logEvent(String event, String value) {
		metricsHandler.logEvent(event, value);
	}

	/**
	 * log an event which has multiple values Specify the event, the key for the
	 * value, and the values as [key: v1,v2,v3]
	 * 
	 * @param event
	 *            - the agent event
	 * @param key
	 *            - value for the event
	 * @param values
	 *            - list of values corresponding to the above specified key
	 */
	public static void logEvent(String event, String key, String[] values) {
		metricsHandler.logEvent(event, key, values);
	}

	/**
	 * log event with multiple key value pairs
	 * 
	 * @param event
	 *            - the origin of the event
	 * @param map
	 *            map of key,value pairs for the event
	 * 
	 *            {"key":"val","key1":"val1"}
	 */
	public static void logEvent(String event, Map<String, String> map) {
		metricsHandler.logEvent(event, map);
	}

	/**
	 * request to log an event using keys and values. Keys and values count
	 * should be equal
	 * 
	 * @param origin
	 *            the event origin
	 * @param keyset
	 *            keys
	 * @param values
	 *            list of values corresponding to keys specified in Keyset
	 *            e.g. logEventMap(event, new String[]{"key1"},new String[]{"val1"});
	 */
	public static void logEventMap(String origin, String[] keyset,
			String[] values) {
		metricsHandler.logEvent(origin, keyset, values);
	}

	/**
	 * error logging. Catches the error and exception for further processing
	 * 
	 * @param e
	 *            {@link Throwable}
	 */
	public static void logError(Throwable e) {
		// Both error overloads use the same "uncatch" category, whether or not the error was
		// actually caught.
		metricsHandler.logCaught("uncatch", e);
	}

	/**
	 * Log an error
	 * 
	 * @param error
	 *            - the exception stack trace
	 * @param exception
	 *            - the simple name of the exception
	 */
	public static void logError(final String error, final String exception) {
		metricsHandler.logCaught("uncatch", error, exception);
	}

	/**
	 * set the time period for the session
	 * 
	 * @param sessioninterval
	 */
	static void setmSessionContinueTime(long sessioninterval) {
	    metricsHandler.setmSessionContinueTime(sessioninterval);
	}

	/**
	 * This reads the pop-up frequency state kept in sharedVars; setSegaIdPopUpFrequency writes
	 * that state through identityHandler.
	 */
	private static boolean isFrequencyReached() {
		return sharedVars.isFrequencyMatched();
	}

	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}
}
