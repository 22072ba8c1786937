/*
 * Static helpers that sign users in to the game's account service, either through Facebook or with
 * an email and password, and handle registration, profile updates, password and verification-mail
 * requests, logout, alerts and simple reachability checks. For the Facebook flows, the profile is
 * fetched on the calling thread and its fields are written into SGSharedVars. Then
 * getAndStoreFBMetricsId or getAndStoreMetricsId posts them on a new thread and hands the reply to
 * SGSharedVars with the listener. Most POST helpers join the game id, the platform, call-specific
 * values and the API key with colons, hash that tag with SGSharedUtil.getSHA1, and send it in a
 * form-encoded body. Their listener callbacks run on that worker thread.
 */
package com.calvotor.sdk.agent.handler.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import com.calvotor.sdk.agent.listener.SGAuthenticationListener;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.lib.fb.FacebookError;
import com.calvotor.sdk.lib.fb.Util;
import com.calvotor.sdk.util.SGHttpUtil;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 * 
 */
public class SGIdentityHelper {

	/**
	 * Prefix passed with every log line this class writes through SGLog.
	 */
	private static final String TAG = "SG_IDENTITY_HELPER : ";

	/*
	 * Retrieves FB App ID from manifest.
	 */
	public static String getFbAppId(Context ctx, SGSharedVars sharedVars) {

		// The manifest value must look like "fbappid-<id>". For example, "fbappid-12345" yields
		// "12345", while a bare "fbappid-" passes the prefix check but fails the empty check
		// below.
		String temp = sharedVars.getBundle("com.calvotor.sdk.agent.fb_id") + "";

		if (temp == null || temp.trim().length() == 0) {
			throw new InvalidParameterException("No fb_app_id in manifest");
		}

		if (!temp.startsWith("fbappid-")) {
			throw new InvalidParameterException(
					"fb_app_id key have to start with \"fbappid-\" ");
		}

		// replace removes every occurrence of the prefix, not just the leading one, so
		// "fbappid-1fbappid-2" would yield "12".
		String fbAppId = temp.replace("fbappid-", "");
		if (fbAppId.length() == 0) {
			throw new InvalidParameterException("invalid fbappid in manifest");
		}

		return fbAppId;

	}

	/*
	 * Construct URL prefix for Sega ID dialog box.
	 */
	public static String constructUrlPrefixForSegaIdDialogBox(SGSharedVars sharedVars) {

		// The language code comes from the JVM default locale, for example "en", so the prefix
		// changes when the device language changes.
		String preferedLanguage = Locale.getDefault().getLanguage();

		StringBuilder urlBuilder = new StringBuilder("http://pages.gamestudio.example/");

		// Produces host + "layer/<appName>/<language>/". The trailing slash lets callers append a
		// page name directly.
		urlBuilder.append("layer").append("/")
				.append(sharedVars.getAppName()).append("/")
				.append(preferedLanguage).append("/");

		return urlBuilder.toString();
	}

	/*
	 * Construct URL for More Games screen
	 */
	public static String getMoreGamesUrl(SGSharedVars sharedVars, Activity activity) {

		StringBuilder urlBuilder = new StringBuilder("http://mmp.gamestudio.example/");

		// The path alternates key and value segments: ctype/1, g/<game id>, p/1, d/0,
		// v/<orientation code>, l/<language>. Only the game id, orientation and language vary at
		// runtime.
		urlBuilder.append("api")
				.append("/").append("get")
				.append("/").append("ctype")
				.append("/").append("1")
				.append("/").append("g")
				.append("/")
				.append(sharedVars.getSegaGameId())
				.append("/").append("p")
				.append("/")
				.append("1")
				.append("/").append("d")
				.append("/")
				.append("0")
				.append("/").append("v")
				.append("/")
				.append(String.valueOf(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2
						: 1))
				.append("/").append("l")
				.append("/")
				.append(activity.getResources().getConfiguration().locale.getLanguage());

		return urlBuilder.toString();
	}

	/*
	 * On successful Facebook user authentication, a request will be made to
	 * retrieve Facebook user name, Facebook user email and Facebook id and then
	 * get the metrics id from the server which will be stored in the
	 * preference.
	 */
	public static void loginSegaIdWithFB(Facebook facebook,
			SGAuthenticationListener listener, Bundle bundle, String deviceId, final SGSharedVars sharedVars) {

		try {
			// The Graph request for "me" runs on the calling thread. Only the later metrics call
			// is moved to a worker thread.
			String fbUserDetailsJsonResponse = facebook.request("me");

			JSONObject obj = Util.parseJson(fbUserDetailsJsonResponse);

			HashMap<String, String> keyValues = new HashMap<String, String>();

			// optString returns "" for missing fields, so a profile without email or birthday
			// stores empty strings rather than leaving the old values.
			keyValues.put("fb_realname",
					obj.optString("name"));
			keyValues.put("fb_email",
					obj.optString("email"));
			keyValues.put("fb_id", obj.optString("id"));
			keyValues.put("fb_dob",
					obj.optString("birthday"));

			// Storing must come before getAndStoreFBMetricsId, because that method reads fb_id,
			// fb_email, fb_realname and fb_dob back from sharedVars instead of taking them from
			// obj.
			sharedVars.storeKeyValues(keyValues);

			SGLog.logInfo(TAG,
					"fb_id" + obj.optString("id"));

			/**
			 * Here we got the basic information about the Facebook user.
			 * 
			 */

			/**
			 * Get the metrics id with Facebook facebook token.
			 */

			getAndStoreFBMetricsId(listener, bundle, deviceId, sharedVars,
					facebook.getAccessToken());

		} catch (MalformedURLException e) {
			// All four failure types report the same message, so a listener cannot tell a network
			// failure from a parse failure.
			SGLog.logError(TAG, "Malformed URL: " + e.getMessage());
			if (listener != null) {
				listener.onError("Sega ID login with FB failed, error parsing FB user info");
			}
		} catch (IOException e) {
			SGLog.logError(TAG, e.getMessage());
			if (listener != null) {
				listener.onError("Sega ID login with FB failed, error parsing FB user info");
			}
		} catch (JSONException e) {
			SGLog.logError(TAG, e.getMessage());
			if (listener != null) {
				listener.onError("Sega ID login with FB failed, error parsing FB user info");
			}
		} catch (FacebookError e) {
			SGLog.logError(TAG, e.getMessage());
			if (listener != null) {
				listener.onError("Sega ID login with FB failed, error parsing FB user info");
			}
		}
	}

	/*
	 * Applies only to webview flow. On successful Facebook authentication, A
	 * request will be made to retrieve Facebook user name , Facebook user email
	 * and Facebook id and then get the metrics id from the server which
	 * will be stored in the preference.
	 */
	public static void loginWithFB(Facebook facebook,
			SGWebLoginListener listener, Bundle bundle, String deviceId,
			SGSharedVars sharedVars) {
		// Same pattern as loginSegaIdWithFB, but it reports through
		// SGWebLoginListener.onLoginError and stores no birthday.
		try {
			String fbUserDetailsJsonResponse = facebook.request("me");

			JSONObject obj = Util.parseJson(fbUserDetailsJsonResponse);

			HashMap<String, String> keyValues = new HashMap<String, String>();

			keyValues.put("fb_email",
					obj.optString("email"));
			keyValues.put("fb_realname",
					obj.optString("name"));
			keyValues.put("fb_id", obj.optString("id"));

			// fb_email must be stored before getAndStoreMetricsId runs, because that method reads
			// it from sharedVars when building the body.
			sharedVars.storeKeyValues(keyValues);

			SGLog.logInfo(TAG,
					"fb_id" + obj.optString("id"));

			/**
			 * Get the metrics id with fb id.
			 */

			getAndStoreMetricsId(obj.optString("id"), listener, bundle,
					deviceId, sharedVars);

		} catch (MalformedURLException e) {
			SGLog.logError(TAG, "Malformed URL: " + e.getMessage());
			if (listener != null) {
				listener.onLoginError("Login with FB failed,error parsing FB user info");
			}

		} catch (IOException e) {
			SGLog.logError(TAG, e.getMessage());
			if (listener != null) {
				listener.onLoginError("Login with FB failed, error parsing FB user info");
			}
		} catch (JSONException e) {
			SGLog.logError(TAG, e.getMessage());
			if (listener != null) {
				listener.onLoginError("Login with FB failed, error parsing FB user info");
			}
		} catch (FacebookError e) {
			SGLog.logError(TAG, e.getMessage());
			if (listener != null) {
				listener.onLoginError("Login with FB failed, error parsing FB user info");
			}
		}
	}

	/*
	 * Makes a REST call to get the metrics id from the server.
	 */
	public static void getAndStoreFBMetricsId(
			final SGAuthenticationListener listener, final Bundle bundle,
			final String deviceId, final SGSharedVars sharedVars, final String fbToken) {

		String tag = String.format(
				"%s:android:1.0:%s:%s",
				sharedVars.getSegaGameId(), sharedVars.getKey("fb_email"),
				sharedVars.getSegaAPIKey());

		// Only values that can contain reserved characters go through formEncode. The game id, the
		// device id and the hash are inserted as they are.
		final String body = String.format("gameId=%s&fb_id=%s&fb_token=%s&tag=%s&real_name=%s&dob=%s&deviceCode=%s&platform=android&version=1.0&email=%s",
				sharedVars.getSegaGameId(), formEncode(sharedVars.getKey("fb_id")),
				formEncode(fbToken), SGSharedUtil.getSHA1(tag),
				formEncode(sharedVars.getKey("fb_realname")),
				formEncode(sharedVars.getKey("fb_dob")), deviceId,
				formEncode(sharedVars.getKey("fb_email")));

		// The body is built before the thread starts, so later changes to sharedVars do not affect
		// a request already in flight.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost post = new HttpPost("https://im.gamestudio.example/xli");
				post.setHeader("Content-Type", "application/x-www-form-urlencoded");
				try {
					post.setEntity(new StringEntity(body));
					HttpResponse res = SGHttpUtil.execute(post);
					// A 200 reply with no entity produces no callback at all. Any other status
					// gives one onError.
					if (res.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = res.getEntity();
						if (entity != null) {
							// checkAndStoreFBMetricsId receives the listener and is expected to
							// report success or failure itself, on this worker thread.
							sharedVars.checkAndStoreFBMetricsId(
									bundle,
									SGSharedUtil.getResponseBody(entity),
									listener);
						}
					} else {
						if (listener != null) {
							listener.onError("Sega ID login with FB incomplete. Failed to fetch player ID. Invalid server response");
						}
					}
				} catch (Exception e) {
					SGLog.logInfo(TAG, "Sega ID login with FB incomplete. Failed to fetch player ID");
					e.printStackTrace();
					if (listener != null) {
						listener.onError("Sega ID login with FB incomplete. Failed to fetch player ID");
					}
				}
			}
		}).start();
	}

	/*
	 * Makes a REST call to get the metrics id from the server.
	 */
	public static void getAndStoreMetricsId(final String uid,
			final SGWebLoginListener listener, final Bundle value,
			final String deviceId, final SGSharedVars sharedVars) {
		// This tag has no version segment: game id "77", uid "99" and key "K" give
		// "77:android:99:K".
		String tag = String.format("%s:android:%s:%s",
				sharedVars.getSegaGameId(), uid, sharedVars.getSegaAPIKey());

		// idType 1 identifies a Facebook id
		final String body = String.format("gameId=%s&idType=%s&extID=%s&tag=%s&deviceCode=%s&platformCode=android&version=1.0&email=%s",
				sharedVars.getSegaGameId(),
				Integer.valueOf(1), formEncode(uid),
				SGSharedUtil.getSHA1(tag), deviceId, formEncode(sharedVars.getKey("fb_email")));

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The rest mirrors getAndStoreFBMetricsId, using a different endpoint and
				// checkAndStoreMetricsId with the web-login listener.
				HttpPost post = new HttpPost("https://im.gamestudio.example/i2");
				
				post.setHeader("Content-Type", "application/x-www-form-urlencoded");
				
				try {
					post.setEntity(new StringEntity(body));
					HttpResponse res = SGHttpUtil.execute(post);

					if (res.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = res.getEntity();
						if (entity != null) {
							sharedVars.checkAndStoreMetricsId(value,
									SGSharedUtil.getResponseBody(entity),
									listener);
						}

					} else {
						if (listener != null) {
							listener.onLoginError("Failed to fetch player ID, Invalid server response");
						}
					}

				} catch (Exception e) {
					SGLog.logInfo(TAG, "Failed to fetch player ID");
					e.printStackTrace();
					if (listener != null) {
						listener.onLoginError("Failed to fetch player ID");
					}
				}
			}
		}).start();
	}

	/*
	 * This method fetches the Sega Metrics ID from the server using Sega ID
	 * credentials. Input - emailId (String), password (String).
	 */
	public static void segaLogin(final String emailId, final String password,
			final SGAuthenticationListener listener, final String deviceId, final SGSharedVars sharedVars) {
		// The device id is part of this tag, so the body's deviceCode must match it for the hash
		// to line up.
		String tag = String.format("%s:android:1.0:%s:%s:%s",
				sharedVars.getSegaGameId(), deviceId, emailId,
				sharedVars.getSegaAPIKey());

		// Both email and password are form-encoded, so characters such as '&' or '=' in them
		// cannot split the body.
		final String body = String.format("gameId=%s&email=%s&pd=%s&tag=%s&deviceCode=%s&platformCode=android&version=1.0",
				sharedVars.getSegaGameId(), formEncode(emailId), formEncode(password),
				SGSharedUtil.getSHA1(tag), deviceId);

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost post = new HttpPost("https://im.gamestudio.example/li");
				post.setHeader("Content-Type", "application/x-www-form-urlencoded");
				try {
					post.setEntity(new StringEntity(body));
					HttpResponse res = SGHttpUtil.execute(post);

					if (res.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = res.getEntity();
						if (entity != null) {
							// Email login and registration both hand the reply to
							// checkAndStoreSegaMetricsId, which reports through the listener.
							sharedVars.checkAndStoreSegaMetricsId(
									SGSharedUtil.getResponseBody(entity),
									listener);
						}
					} else {
						if (listener != null) {
							listener.onError("Sega ID login with email failed. Failed to fetch player ID. Invalid server response");
						}
					}
				} catch (Exception e) {
					SGLog.logInfo(TAG, "Sega ID login with email failed. Failed to fetch player ID");
					e.printStackTrace();
					if (listener != null) {
						listener.onError("Sega ID login with email failed. Failed to fetch player ID");
					}
				}
			}
		}).start();
	}

	/*
	 * This method is resposible for Sega ID Registration using Sega ID
	 * credentials.
	 */
	public static void segaRegister(JSONObject userDetails, final String deviceId,
			final SGAuthenticationListener listener, final SGSharedVars sharedVars) {

		// userDetails is read with optString, so the keys email, pd, un, an, dob and subTopicList
		// each default to "" when absent.
		String tag = String.format("%s:android:1.0:%s:%s",
				sharedVars.getSegaGameId(), userDetails.optString("email"),
				sharedVars.getSegaAPIKey());
		String uriBody = String.format("gameId=%s&email=%s&pd=%s&tag=%s&real_name=%s&avatar_name=%s&dob=%s&deviceCode=%s&platform=android&version=1.0",
				sharedVars.getSegaGameId(), formEncode(userDetails.optString("email")),
				formEncode(userDetails.optString("pd")), SGSharedUtil.getSHA1(tag),
				formEncode(userDetails.optString("un")), formEncode(userDetails.optString("an")),
				formEncode(userDetails.optString("dob")), deviceId);

		// subTopicList is a comma-separated string. For "news,offers", the body gains
		// "&subTopicList=news&subTopicList=offers", giving one repeated parameter per topic.
		String subTopicList = userDetails.optString("subTopicList");

		// An empty string adds no topics. split drops trailing empty pieces, but an inner ",,"
		// still yields one empty subTopicList value.
		if (subTopicList.length() > 0) {
			String[] subTopicValues = subTopicList.split(",");

			for (String subTopic : subTopicValues) {
				uriBody = uriBody.concat("&subTopicList=" + formEncode(subTopic));
			}
		}

		// The anonymous Runnable can only capture final locals, so the reassigned uriBody is
		// copied into a final variable.
		final String body = uriBody;

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost post = new HttpPost("https://im.gamestudio.example/rg3");
				post.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				try {
					post.setEntity(new StringEntity(body));
					HttpResponse res = SGHttpUtil.execute(post);
					if (res.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = res.getEntity();
						if (entity != null) {
							sharedVars.checkAndStoreSegaMetricsId(
									SGSharedUtil.getResponseBody(entity),
									listener);
						}
					} else {
						if (listener != null) {
							listener.onError("Sega ID register with email failed. Invalid server response");
						}
					}
				} catch (Exception e) {
					SGLog.logInfo(TAG, "Sega ID register with email");
					e.printStackTrace();
					if (listener != null) {
						listener.onError("Sega ID register with email");
					}
				}
			}
		}).start();
	}

	/*
	 * Updates the avatar name of the Sega ID profile stored under the current
	 * metrics id.
	 */
	public static void updateSegaProfile(final String nickName, final String deviceId, final SGSharedVars sharedVars,
			final SGAuthenticationListener listener) {
		// mat_id is read from the stored keys at call time, so this must run after a login has
		// stored one.
		String tag = String.format("%s:android:1.0:%s:%s:%s",
				sharedVars.getSegaGameId(), deviceId, sharedVars.getKey("mat_id"),
				sharedVars.getSegaAPIKey());

		final String body = String.format("gameId=%s&mid=%s&avatar_name=%s&tag=%s&deviceCode=%s&platform=android&version=1.0",
				sharedVars.getSegaGameId(), formEncode(sharedVars.getKey("mat_id")), formEncode(nickName),
				SGSharedUtil.getSHA1(tag), deviceId);

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost post = new HttpPost("https://im.gamestudio.example/up");
				post.setHeader("Content-Type", "application/x-www-form-urlencoded");
				try {
					post.setEntity(new StringEntity(body));
					HttpResponse res = SGHttpUtil.execute(post);

					if (res.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = res.getEntity();
						// When listener is null, the reply body is not read or parsed at all.
						if (entity != null && listener != null) {
							JSONObject response = new JSONObject(SGSharedUtil.getResponseBody(entity));
							// The service signals success with status 1. Otherwise its "error"
							// text is forwarded if non-empty, falling back to a fixed message.
							if (response.optInt("status") == 1) {
								listener.onUpdateProfile();
							} else {
								listener.onError((response.optString("error").length() > 0) ? response.optString("error")
										: "Failed to update profile");
							}
						}
					} else {
						if (listener != null) {
							listener.onError("Failed to update profile; Invalid server response.");
						}
					}
				} catch (Exception e) {
					SGLog.logInfo(TAG, "Failed to update profile");
					e.printStackTrace();
					if (listener != null) {
						listener.onError("Failed to update profile");
					}
				}
			}
		}).start();
	}

	/*
	 * This method will fetch the first seen device date and pass it to the
	 * listener.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void getDeviceFirstSeenDate(final String deviceId, final SGSharedVars sharedVars,
			final SGAuthenticationListener listener) {

		// The tag and body carry only the game id and the device id.
		String tag = String.format("%s:android:1.0:%s:%s",
				sharedVars.getSegaGameId(), deviceId, sharedVars.getSegaAPIKey());

		final String body = String.format("gameId=%s&tag=%s&deviceCode=%s&platformCode=android&version=1.0",
				sharedVars.getSegaGameId(), SGSharedUtil.getSHA1(tag), deviceId);

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost post = new HttpPost("https://im.gamestudio.example/drd");
				post.setHeader("Content-Type", "application/x-www-form-urlencoded");
				try {
					post.setEntity(new StringEntity(body));
					HttpResponse res = SGHttpUtil.execute(post);
					if (res.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = res.getEntity();
						if (entity != null && listener != null) {
							JSONObject response = new JSONObject(SGSharedUtil.getResponseBody(entity));
							if (response.optInt("status") == 1) {
								// The pattern is fixed to month/day/year. A date string that does
								// not parse throws ParseException, which is caught below and
								// reported as onError.
								SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
								listener.onDeviceFirstSeen(sdf.parse(response.optString("date")));
							} else {
								listener.onError((response.optString("error").length() > 0) ? response.optString("error")
										: "Failed to fetch device first seen date");
							}
						}
					} else {
						if (listener != null) {
							listener.onError("Failed to fetch device first seen date; Invalid server response.");
						}
					}
				} catch (Exception e) {
					SGLog.logInfo(TAG, "Failed to fetch device first seen date");
					e.printStackTrace();
					if (listener != null) {
						listener.onError("Failed to fetch device first seen date");
					}
				}
			}
		}).start();

	}

	/*
	 * This method will make a request for verification email resend.
	 */
	public static void resendVerificationEmail(final String emailId, final String deviceId, final SGSharedVars config,
			final SGAuthenticationListener listener) {
		// Same pattern as updateSegaProfile: status 1 triggers onResendVerificationEmail, and
		// anything else triggers onError.
		String tag = String.format("%s:android:1.0:%s:%s:%s",
				config.getSegaGameId(), deviceId, emailId, config.getSegaAPIKey());

		final String body = String.format("gameId=%s&email=%s&tag=%s&deviceCode=%s&platformCode=android&version=1.0",
				config.getSegaGameId(), formEncode(emailId), SGSharedUtil.getSHA1(tag), deviceId);

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost post = new HttpPost("https://im.gamestudio.example/rve");
				post.setHeader("Content-Type", "application/x-www-form-urlencoded");
				try {
					post.setEntity(new StringEntity(body));
					HttpResponse res = SGHttpUtil.execute(post);
					if (res.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = res.getEntity();
						if (entity != null && listener != null) {
							JSONObject response = new JSONObject(SGSharedUtil.getResponseBody(entity));
							if (response.optInt("status") == 1) {
								listener.onResendVerificationEmail();
							} else {
								listener.onError((response.optString("error").length() > 0) ? response.optString("error")
										: "Failed to request verification mail resend");
							}
						}
					} else {
						if (listener != null) {
							listener.onError("Failed to request verification mail resend; Invalid server response.");
						}
					}
				} catch (Exception e) {
					SGLog.logInfo(TAG, "Failed to request verification mail resend");
					e.printStackTrace();
					if (listener != null) {
						listener.onError("Failed to request verification mail resend");
					}
				}
			}
		}).start();
	}

	/*
	 * A callback would be intimated on successful reset password action.
	 */
	public static void forgotPassword(final String emailId, final SGSharedVars config,
			final SGAuthenticationListener listener) {

		// No device id is involved in this tag or body, unlike the other email requests.
		String tag = String.format("%s:android:1.0:%s:%s",
				config.getSegaGameId(), emailId, config.getSegaAPIKey());

		final String body = String.format("gameId=%s&email=%s&tag=%s&platform=android&version=1.0",
				config.getSegaGameId(), formEncode(emailId), SGSharedUtil.getSHA1(tag));

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost post = new HttpPost("https://im.gamestudio.example/fp");
				post.setHeader("Content-Type", "application/x-www-form-urlencoded");
				try {
					post.setEntity(new StringEntity(body));
					HttpResponse res = SGHttpUtil.execute(post);
					if (res.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = res.getEntity();
						if (entity != null && listener != null) {
							JSONObject response = new JSONObject(SGSharedUtil.getResponseBody(entity));
							if (response.optInt("status") == 1) {
								listener.onResetPassword();
							} else {
								listener.onError((response.optString("error").length() > 0) ? response.optString("error")
										: "Failed to request password reset");
							}
						}
					} else {
						if (listener != null) {
							listener.onError("Failed to request password reset; Invalid server response.");
						}
					}
				} catch (Exception e) {
					SGLog.logInfo(TAG, "Failed to request password reset");
					e.printStackTrace();
					if (listener != null) {
						listener.onError("Failed to request password reset");
					}
				}
			}
		}).start();
	}

	/*
	 * This method will make a request for Sega ID Logout when a session token
	 * is stored.
	 */
	public static void segaLogout(final SGSharedVars config) {

		// Nothing is sent unless a session token is stored.
		if (config.getKey("token").length() != 0) {

			// The tag holds the token first and then mat_id; the body sends mat_id as mid.
			String tag = String.format("%s:android:1.0:%s:%s:%s",
					config.getSegaGameId(), config.getKey("token"),
					config.getKey("mat_id"), config.getSegaAPIKey());

			final String body = String.format("gameId=%s&mid=%s&token=%s&tag=%s&platformCode=android&version=1.0",
					config.getSegaGameId(), formEncode(config.getKey("mat_id")),
					formEncode(config.getKey("token")), SGSharedUtil.getSHA1(tag));

			// Fire-and-forget: no listener is involved, and failures or non-200 statuses are only
			// logged.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpPost post = new HttpPost("https://im.gamestudio.example/lo");
					post.setHeader("Content-Type", "application/x-www-form-urlencoded");
					try {
						post.setEntity(new StringEntity(body));
						HttpResponse res = SGHttpUtil.execute(post);
						if (res.getStatusLine().getStatusCode() != 200) {
							SGLog.logInfo(TAG, "Sega logout failed, HTTP status code " + res.getStatusLine().getStatusCode());
						}
					} catch (Exception e) {
						SGLog.logInfo(TAG, "Sega logout failed");
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/*
	 * Displays an alert to the user using title and message strings
	 */
	public static void showAlert(Context ctx, String title, String message) {
		// The dialog needs a Context that can host a window, such as an Activity, and must be
		// shown on the UI thread.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setMessage(message)
				.setTitle(title)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							// The empty handler is enough because AlertDialog dismisses itself
							// when a button is pressed.
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/*
	 * Displays an alert message for login and logout using title and message
	 * strings.
	 */
	public static void showAlertForLoginAndLogout(Context ctx, String title, String message) {

		// Builds the same single-button dialog as showAlert.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setMessage(message).setTitle(title)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/*
	 * This method handles the Http Get request to the server and extract its
	 * response.
	 */
	public static String getResponse(String url) {

		// Returns null on any failure. A reply whose JSON lacks "message" yields "" instead,
		// because optString is used.
		String response = null;
		try {

			// Runs synchronously on the calling thread, so it must not be called from the UI
			// thread.
			HttpGet get = new HttpGet(url);
			get.setHeader("Content-Type", "application/json");

			HttpResponse res = SGHttpUtil.execute(get);

			// Only the top-level "message" field of the JSON reply is returned; any other fields
			// are dropped.
			response = Util.parseJson(EntityUtils.toString(res.getEntity()))
					.optString("message");

		} catch (FacebookError e) {
			SGLog.logError(TAG, "error while parsing facebook response:");
		} catch (Exception e) {
			SGLog.logError(TAG, "");
		}
		return response;
	}

	/*
	 * This method checks the server reachability.
	 */
	public static boolean checkSegaIdHostAvailability(String sega_host) {

		// Reachability here means a TCP connection to port 80 succeeds within 5000 ms. Hostname
		// resolution happens in the InetSocketAddress constructor, before that timeout applies.
		Socket sock = new Socket();
		boolean isSegaIdHostAvailable = false;
		try {
			SocketAddress sockaddr = new InetSocketAddress(sega_host, 80);
			sock.connect(sockaddr, 5000);
			// Stays false if resolution or connect throws, so an unknown host or a timeout both
			// return false.
			isSegaIdHostAvailable = sock.isConnected();
		} catch (IOException e) {
			SGLog.logError(TAG, "Exception in Host avaialability check");
		} finally {
			try {
				// The socket is closed whether or not the connect succeeded. A failure while
				// closing is ignored, so it cannot change the result.
				sock.close();
			} catch (IOException e) {
			}
		}
		return isSegaIdHostAvailable;
	}

	/*
	 * Encodes a value for use in an application/x-www-form-urlencoded body.
	 */
	private static String formEncode(String value) {
		try {
			// Spaces become '+' and '@' becomes "%40". String.valueOf turns a null argument into
			// the literal text "null" before it is encoded.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only wraps a checked exception the
			// compiler requires to be handled.
			throw new IllegalStateException(e);
		}
	}

}
