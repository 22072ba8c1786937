/*
 * Records game scores, fetches leaderboards and friends' scores from a leaderboard server, and
 * downloads Facebook profile pictures, reporting results through an SGLeaderboardListener. Each
 * public entry point starts its own thread, builds a JSON request, signs it in constructHttpPost
 * and sends it with SGHttpUtil.execute. Scores that can't be sent are kept as a JSON array under
 * one SGSharedVars key and resent later by postAllScores. Picture details are kept under the
 * "fb_pics" key, grouped by requested size, and image bytes are cached as files named by Facebook
 * id and size. The methods that read, clear or write these two keys are synchronized static, so
 * they share the class lock with the block in scheduleDownload.
 */
package com.calvotor.sdk.agent.handler.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.calvotor.sdk.agent.leaderboard.SGLBCriteria;
import com.calvotor.sdk.agent.leaderboard.SGLeaderboard;
import com.calvotor.sdk.agent.leaderboard.SGPlayer;
import com.calvotor.sdk.agent.leaderboard.SGPlayerImage;
import com.calvotor.sdk.agent.listener.SGLeaderboardListener;
import com.calvotor.sdk.lib.fb.DialogError;
import com.calvotor.sdk.lib.fb.FBSessionStore;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.lib.fb.FacebookError;
import com.calvotor.sdk.util.SGHttpUtil;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SGLeaderboardHelper {
	private final static String TAG = "SG_LEADERBOARD_HELPER : ";
	/**
	 * SGSharedVars key holding the queued scores as the text of a JSON array; each element has sc,
	 * en, fbname and fbId, and may have md and mid.
	 */
	private final static String SG_LB_SCORES = "sg_lb_scores";
	/**
	 * Subfolder of the cache root for picture files, each named "<fbId>-<width>x<height>" from the
	 * requested size.
	 */
	private final static String CACHE_DIR = "SG_FB_PICS";
	/**
	 * Compared with the "type" of a Graph error object; a match starts Facebook re-authorization
	 * and a retry.
	 */
	private final static String FB_AUTH_EXCEPTION = "OAuthException";
	
	/**
	 * Takes and clears the queued scores, then posts each one on a background thread. Entries
	 * whose post throws stay in the list and are merged back through saveScore afterwards. Entries
	 * that got any HTTP reply, including a non-200 one, are dropped.
	 */
	public static void postAllScores(final SGSharedVars sharedVars) {
		final String data = getSavedScores(sharedVars);
		// An empty saved value means nothing is queued, so no thread is started.
		if(data.length() == 0) {
			return;
		}
		Thread th = new Thread(new Runnable() {                 
            public void run() {            	
            	try {
            		JSONArray lbScores = null;
            		if(data.length() > 0)
            			lbScores = new JSONArray(data);
            		List<JSONObject> scores = new ArrayList<JSONObject>();
            		for(int i=0; i<lbScores.length(); i++)
        				scores.add(lbScores.getJSONObject(i));
            		// An explicit Iterator is used so sent entries can be removed while walking
            		// the list.
            		Iterator<JSONObject> itr = scores.iterator();
            		while(itr.hasNext()) {
            			JSONObject obj = itr.next();
            			try {
            				// The queued object may carry "mid", which constructHttpPost uses to
            				// sign it; isReverse is sent as false for resends.
            				HttpPost post = constructHttpPost("https://lb.example/rs", obj, sharedVars, false);
            				HttpResponse response = SGHttpUtil.execute(post);
            				if(response.getStatusLine().getStatusCode() != 200)
            					SGLog.logInfo(TAG, "Sega leaderboard post score failed. Removing score. Invalid server response " + response.getStatusLine().getStatusCode());
            				// Reached after any response, whatever its status; only an exception
            				// skips the removal.
            				itr.remove();
            			}
            			catch(Exception e) {
            				SGLog.logInfo(TAG, "Sega leaderboard post score failed.");
            				e.printStackTrace();
            			}            			
            		}
            		//Add back the failed posts, if any
            		for(JSONObject obj : scores)
            			saveScore(sharedVars, obj, null);            						
            	}
            	catch(JSONException e) {
            		// Reached when the stored text doesn't parse as an array of objects.
            		// getSavedScores has already cleared the key, so nothing is written back.
            		SGLog.logInfo(TAG, "Sega leaderboard post all scores failed.");
            		e.printStackTrace();
            	}
            }
		});
		th.start();
	}
	
	/**
	 * Read and clear happen under the class lock, so a concurrent saveScore can't add an entry
	 * between the read and the removal.
	 */
	private synchronized static String getSavedScores(SGSharedVars sharedVars) {		
		String data = sharedVars.getKey(SG_LB_SCORES);
		sharedVars.removeKey(SG_LB_SCORES);
		return data;
	}
	
	/**
	 * Merges one score into the queued array. An entry for the same event, player name and player
	 * id takes the new sc and md; otherwise the score is appended. For example, with a queued
	 * {en:"lvl1",fbId:"7",sc:"10"} and a new {en:"lvl1",fbId:"7",sc:"25"} (same fbname), one entry
	 * with sc "25" remains. The listener's success callback runs only after the array is stored.
	 */
	private synchronized static void saveScore(SGSharedVars sharedVars, JSONObject newScore, SGLeaderboardListener listener) {
		if(newScore == null)
			return;
		try {			
			String data = sharedVars.getKey(SG_LB_SCORES);
			JSONArray lbScores = null;
			if(data.length() == 0)
				lbScores = new JSONArray();
			else
				lbScores = new JSONArray(data);
			
			JSONObject oldScore = null;
			boolean isFound = false;
			
			for(int i=0; i<lbScores.length(); i++) {
				oldScore = lbScores.getJSONObject(i);
				if(compareEventScore(oldScore, newScore)) {
					// The new sc replaces the old one whether it is higher or lower. Putting a
					// null md removes the key, so a new score without metadata clears the entry's
					// old md.
					oldScore.put("sc", newScore.optString("sc"));
					oldScore.put("md", newScore.optJSONObject("md"));
					isFound = true;
					break;
				}
			}
			
			// A merged entry keeps its original "mid"; only appended entries receive one.
			if(!isFound) {
				// New entries without a metrics id capture the current one, so a later post is signed
				// with the id in use when the score was recorded, not when it is sent.
				if(!newScore.has("mid"))
					newScore.put("mid", sharedVars.getKey("mat_id"));
				lbScores.put(newScore);
			}
			// The whole array is rewritten as one string on each save.
			sharedVars.storeKeyValue(SG_LB_SCORES, lbScores.toString());
			if(listener != null) {
				listener.onRecordScoreSuccess();
			}
		}
		catch(Exception e) {
			// A failure here is only logged; the listener gets no callback.
			SGLog.logInfo(TAG, "Sega leaderboard failed to save score.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Two queued scores count as the same when event name, player name and player id all match.
	 * optString turns a missing field into an empty string, so two entries both missing fbId match
	 * each other.
	 */
	private static boolean compareEventScore(JSONObject existingScore, JSONObject newScore) {
		return existingScore.optString("en").contentEquals(newScore.optString("en")) 
				&& existingScore.optString("fbname").contentEquals(newScore.optString("fbname"))
				&& existingScore.optString("fbId").contentEquals(newScore.optString("fbId"));
	}
	
	/**
	 * Builds a score object and sends it at once, or queues it when the device is offline or the
	 * post throws. A non-200 reply reports "BAD REQUEST" to the listener and the score is not
	 * queued. isHigher is passed to constructHttpPost as its isReverse flag.
	 */
	public static void recordScore(final SGSharedVars sharedVars, final String event, final long score, final boolean isHigher, 
			final Map<String, String> metaData, final SGLeaderboardListener listener) {
		
		Thread th = new Thread(new Runnable() {                 
            public void run() {            	
            	JSONObject obj = new JSONObject();
            	try {
        			// The score is sent as a string, e.g. 1500 becomes "1500".
        			obj.put("sc", String.valueOf(score));
        			obj.put("en", event);
        			// Player name and id are read from stored keys when the score is recorded, not
        			// when a queued copy is resent.
        			obj.put("fbname", sharedVars.getKey("fb_realname"));
        			obj.put("fbId", sharedVars.getKey("fb_id"));
        			if(metaData != null && metaData.size() > 0) {
        				JSONObject md = new JSONObject();
        				for(Map.Entry<String, String> entry : metaData.entrySet()) {
        					md.put(entry.getKey(), entry.getValue());
        				}
        				obj.put("md", md);
        			}        			
        			// saveScore also calls onRecordScoreSuccess, so a score queued while offline
        			// is reported as a success.
        			if(!SGSharedUtil.isOnline(sharedVars.getAppContext())) {
        				saveScore(sharedVars, obj, listener);   
        			}
        			else {
        				HttpPost post = constructHttpPost("https://lb.example/rs", obj, sharedVars, isHigher);
        				HttpResponse response = SGHttpUtil.execute(post);
        				if(response.getStatusLine().getStatusCode() == 200) {
        					if(listener != null) {
        						listener.onRecordScoreSuccess();
        					}
        				}
        				else {
        					SGLog.logInfo(TAG, "Sega leaderboard record score failed, saving score."
        							+ "Invalid server response " + response.getStatusLine().getStatusCode());
        					if(listener != null) {
        						listener.onError("BAD REQUEST");
        					}
        				}
        			}
            	}        		
            	catch(Exception e) {
            		SGLog.logInfo(TAG, "Sega leaderboard record score failed, saving score");
            		e.printStackTrace();
            		// A thrown post queues the score; the listener then gets onRecordScoreSuccess
            		// from saveScore rather than an error.
            		saveScore(sharedVars, obj, listener);
            	}
            }
		});
		th.start();
	}
	
		
	/**
	 * Sends one request holding the event name and one entry per criterion, then turns each "lbs"
	 * section of the reply into an SGLeaderboard of SGPlayer objects. Failures reach the listener
	 * as "BAD_REQUEST" for a non-200 status, "NETWORK_ERROR" for an IOException, and "ERROR"
	 * otherwise. A 200 reply with no entity produces no callback.
	 */
	public static void getLeaderboards(final SGSharedVars sharedVars, final String event, final SGLBCriteria[] criteria, final boolean isReverse, final SGLeaderboardListener listener) {
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject lbrequest = new JSONObject();
					JSONArray lbcriteria = new JSONArray();
					
					lbrequest.put("en", event);
					for(SGLBCriteria c : criteria) {
						JSONObject criterion = new JSONObject();
						JSONObject data = new JSONObject();
						// All values go as strings; e.g. count 10, start rank 1 and higher true
						// give {"count":"10","strank":"1","higher":"1"}.
						data.put("count", String.valueOf(c.getCount()));
						data.put("strank", String.valueOf(c.getStartRank()));
						data.put("higher", (c.isHigher()) ? "1" : "0");
						criterion.put("criteria", data);
						criterion.put("lbsname", c.getLeaderboardName());
						lbcriteria.put(criterion);
					}				
					
					lbrequest.put("lbs", lbcriteria);
					HttpPost post = constructHttpPost("https://lb.example/lb", lbrequest, sharedVars, isReverse);
					HttpResponse response = SGHttpUtil.execute(post);
					if(response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							String val = SGSharedUtil.getResponseBody(entity);
							JSONObject responseObj = new JSONObject(val);
							JSONArray sections = responseObj.getJSONArray("lbs");
							List<SGLeaderboard> leaderboards = new ArrayList<SGLeaderboard>();
							for(int i=0; i<sections.length(); i++) {
								JSONObject sectionObj = sections.getJSONObject(i);
								String lbname = sectionObj.optString("lbsname");
								JSONArray data = sectionObj.getJSONArray("players");
								List<SGPlayer> players = new ArrayList<SGPlayer>();
								for(int j=0; j<data.length(); j++) {
									JSONObject obj = data.getJSONObject(j);
									SGPlayer player = new SGPlayer();
									player.setFbId(obj.optString("fbid"));
									// Each known field is removed after it is read, so the keys
									// still left on the object become the player's metadata.
									obj.remove("fbid");
									player.setName(obj.optString("fbname"));
									obj.remove("fbname");
									// Long.valueOf throws on a missing or non-numeric rank or
									// score, which ends in the generic catch and an "ERROR"
									// callback.
									player.setRank(Long.valueOf(obj.optString("rank")));
									obj.remove("rank");
									player.setScore(Long.valueOf(obj.optString("score")));
									obj.remove("score");
									
									JSONArray names = obj.names();
									Map<String, String> metadata = new HashMap<String, String>();
									for(int k=0; k<names.length(); k++) {
										String key = names.getString(k);
										metadata.put(key, obj.optString(key));
									}
									player.setMetadata(metadata);
									players.add(player);
								}
								SGLeaderboard leaderboard = new SGLeaderboard();
								leaderboard.setName(lbname);
								leaderboard.setPlayers(players);
								leaderboards.add(leaderboard);
							}							
							listener.onFetchLeaderboards(event, leaderboards);
						}
					}
					else {
						SGLog.logInfo(TAG, "Sega get leaderboard failed. BAD_REQUEST");
						listener.onError("BAD_REQUEST");
					}
				}
				catch(IOException e) {
					SGLog.logInfo(TAG, "Sega get leaderboard failed. NETWORK_ERROR");
					e.printStackTrace();
					listener.onError("NETWORK_ERROR");
				}
				catch(Exception e) {
					SGLog.logInfo(TAG, "Sega get leaderboard failed. ERROR");
					e.printStackTrace();
					listener.onError("ERROR");
				}
			}
		});
		th.start();
	}
	
	/**
	 * Asks Graph for the user's friends with their installed flag and a picture of the requested
	 * size. On an OAuthException it runs the Facebook authorize dialog and, once that completes,
	 * saves the session and retries on a new thread. Other Graph errors are reported with their
	 * type; a cancelled dialog produces no callback.
	 */
	public static void getFriendsScore(final Activity activity, final Facebook facebook, final SGSharedVars sharedVars, final String event, 
			final boolean isReverse, final int width, final int height, final Map<String, String> includeMetaData, final Map<String, String> excludeMetaData, final SGLeaderboardListener listener) {
		
		Thread th = new Thread(new Runnable() {                 
            public void run() {
                try {
                	Bundle reqdata = new Bundle();
                	// For width 50 and height 80 this requests
                	// "installed,picture.height(80).width(50)".
                	reqdata.putString("fields", "installed,picture.height(" + height + ").width(" + width + ")");
                	
                	JSONObject fbresponse = new JSONObject(facebook.request("me/friends", reqdata));
                	JSONObject errorJSON = fbresponse.optJSONObject("error");
                	if(errorJSON != null) {
                		String type = errorJSON.optString("type");
                		if(type.contentEquals(FB_AUTH_EXCEPTION)) {
                			SGLog.logInfo(TAG, "Get friends score. FB authorization exception");
                			facebook.authorize(activity, new String[]{"email"}, new Facebook.DialogListener() {
	        					public void onFacebookError(FacebookError e) {
	        						SGLog.logInfo(TAG, "Get friends score Facebook re-authorization failed, AUTH_ERROR " + e.getLocalizedMessage());
	        						listener.onError("AUTH_ERROR");
	        					}
	        					public void onError(DialogError e) {
	        						SGLog.logInfo(TAG, "Get friends score Facebook re-authorization failed, AUTH_ERROR " + e.getLocalizedMessage());
	        						listener.onError("AUTH_ERROR");
	        					}
	        					public void onComplete(Bundle values) {
	        						try {
		        						SGLog.logInfo(TAG, "Get friends score Facebook re-authorization complete");
		        						// The refreshed session is stored before the retry so the
		        						// retried requests and later calls use it.
		        						FBSessionStore.save(facebook, activity);		        						
		        						// The retry makes blocking network calls and waits for
		        						// downloads, so it runs on its own thread. Passing null
		        						// data makes fetchFriendsScore request the friend list
		        						// again with the new session.
		        						Thread th = new Thread(new Runnable() {                 
	        					            public void run() {
	        					            	fetchFriendsScore(activity.getApplicationContext(), null, facebook, sharedVars, event, isReverse, 
			        	        	        			width, height, includeMetaData, excludeMetaData, listener);
	        					            }
		        						});
		        						th.start();
	        						}
	        						catch(Exception e) {	        							
	        						}
	        					}
	        					public void onCancel() {
	        					}
	        				});
                		}
                		else {
                			SGLog.logInfo(TAG, "Get friends score, failed fetching friend details , Error type" + type);
                			listener.onError("Get friends score, failed fetching friend details , Error " + type);
                		}
                	}
                	else {
	        			// The response already fetched here is reused, so the friend list is not
	        			// requested twice.
	        			fetchFriendsScore(activity.getApplicationContext(), fbresponse, facebook, sharedVars, event, isReverse, 
	        	        			width, height, includeMetaData, excludeMetaData, listener);
                	}
                }
                catch(IOException e) {
	        		SGLog.logInfo(TAG, "Sega get friends score failed.NETWORK_ERROR");
        			e.printStackTrace();
        			listener.onError("NETWORK_ERROR");
        		}
                catch(Exception e) {
                	SGLog.logInfo(TAG, "Sega get friends score failed.ERROR");
        			e.printStackTrace();
        			listener.onError("ERROR");
        		}                
            }                				
	    });
	    th.start();		
	}
	
	/**
	 * Blocking. Collects the ids of friends with the app installed, plus the user's own id, and
	 * maps each to its Graph picture data. It sends the ids, filters the returned players by the
	 * include and exclude metadata, and reports them. It then keeps picture data only for the
	 * returned players and passes it to scheduleDownload.
	 */
	static void fetchFriendsScore(final Context context, JSONObject fbdata, final Facebook facebook, final SGSharedVars sharedVars, final String event, 
			final boolean isReverse, final int width, final int height, final Map<String, String> includeMetaData, final Map<String, String> excludeMetaData, 
			final SGLeaderboardListener listener) {
    	Map<String, JSONObject> urlData = new HashMap<String, JSONObject>();
		try {			
			JSONObject lbrequest = new JSONObject();			
			lbrequest.put("en", event);
			
            if(fbdata == null) {
				Bundle reqdata = new Bundle();
				reqdata.putString("fields", "installed,picture.height(" + height + ").width(" + width + ")");
				fbdata = new JSONObject(facebook.request("me/friends", reqdata));
            }
			JSONArray fdata = fbdata.getJSONArray("data");
			
			Bundle reqdata = new Bundle();
			reqdata.putString("fields", "installed,picture.height(" + height + ").width(" + width + ")");
			// The user's own record is appended to the friend list so the user's score is
			// requested along with the friends' scores.
			fdata.put(new JSONObject(facebook.request("me", reqdata)));
			
			for(int i=0; i<fdata.length(); i++) {
				JSONObject obj = fdata.getJSONObject(i);
				// Only entries whose installed flag is true are kept; the user's own entry needs
				// that flag too.
				if(obj.optBoolean("installed")) {					
					JSONObject picJSON = obj.getJSONObject("picture").getJSONObject("data");
					// Every picture starts marked for download; scheduleDownload clears the flag
					// when a matching cached file exists.
					picJSON.put("download", true);
					urlData.put(obj.optString("id"), picJSON);
				}				
			}			
			// Only one installed id, which is the user's own entry when it reports installed, is
			// treated as having no friends to compare with.
			if(urlData.size() == 1) {
				listener.onError("Sega get friends score failed. Friend list empty");
				return;
			}
			
			// "fl" holds the ids collected above, in HashMap key order.
			lbrequest.put("fl", new JSONArray(urlData.keySet()));
			HttpPost post = constructHttpPost("https://lb.example/flb", lbrequest, sharedVars, isReverse);
			HttpResponse response = SGHttpUtil.execute(post);
			List<SGPlayer> players = null;
			if(response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();					
				// With no listener the reply isn't parsed; players stays null and no pictures are
				// downloaded.
				if (entity != null && listener != null) {
					String val = SGSharedUtil.getResponseBody(entity);
					JSONObject responseObj = new JSONObject(val);
					JSONArray frnds = responseObj.getJSONArray("frnds");
					
					List<JSONObject> allPlayers = new ArrayList<JSONObject>();
					List<JSONObject> resPlayers = new ArrayList<JSONObject>();
					
					for(int i=0; i<frnds.length(); i++) {
						allPlayers.add(frnds.getJSONObject(i));
					}					
					
					// Each include entry narrows the list further, so a player stays only if every
					// include key holds exactly the given value. For example, with {team:"red",
					// tier:"2"}, a player with team "red" and tier "1" passes the first entry and
					// is dropped by the second.
					if(includeMetaData != null && includeMetaData.size() > 0) {
						for(Map.Entry<String, String> entry : includeMetaData.entrySet()) {
							resPlayers.clear();
							for(JSONObject obj: allPlayers) {
								String value = obj.optString(entry.getKey());
								// An empty or missing value never matches, so a player without
								// that field is always dropped.
								if(value.length() > 0 && value.contentEquals(entry.getValue())) {
									resPlayers.add(obj);
								}
							}							
							// retainAll keeps the same object instances, since resPlayers was
							// built from allPlayers.
							allPlayers.retainAll(resPlayers);
						}						
					}
					// A player is dropped if any exclude key holds exactly the given value; a
					// player missing the key is kept.
					if(excludeMetaData != null && excludeMetaData.size() > 0) {
						for(Map.Entry<String, String> entry : excludeMetaData.entrySet()) {							
							resPlayers.clear();
							for(JSONObject obj: allPlayers) {
								String value = obj.optString(entry.getKey());
								if(value.length() != 0 && value.contentEquals(entry.getValue())) {
    								continue;
								}
								resPlayers.add(obj);
							}
							allPlayers.retainAll(resPlayers);
						}
					}
					
					// The listener always gets a list here, empty when the filters removed every
					// player.
					players = new ArrayList<SGPlayer>();				
					if(allPlayers.size() > 0) {
						for(JSONObject obj: allPlayers) {
							SGPlayer player = new SGPlayer();
							player.setFbId(obj.optString("fbid"));
							obj.remove("fbid");
							player.setName(obj.optString("fbname"));
							obj.remove("fbname");
							player.setRank(Long.valueOf(obj.optString("rank")));
							obj.remove("rank");
							player.setScore(Long.valueOf(obj.optString("score")));
							obj.remove("score");
							
							JSONArray names = obj.names();
							Map<String, String> metadata = new HashMap<String, String>();
							for(int i=0; i<names.length(); i++) {
								String key = names.getString(i);
    							metadata.put(key, obj.optString(key));
    						}
							player.setMetadata(metadata);
		        			players.add(player);
						}
					}
					listener.onFetchFriendsScore(event, players);
				}
			}
			else {
				SGLog.logDebug(TAG, "Sega get friends score failed.BAD_REQUEST");
				listener.onError("BAD_REQUEST");
			}
			
			/*
			 * To act as a map which will be having list of fbids and the facebook profile pic information in JSONObject format
			 */
			
			if(!(players == null || players.isEmpty())) {
				// Picture data is narrowed to the ids the server returned after filtering, so only
				// those pictures are fetched.
				Map<String, JSONObject> tempData = new HashMap<String, JSONObject>();
				for(SGPlayer player : players) {
					tempData.put(player.getFbId(), urlData.get(player.getFbId()));
				}
				urlData = tempData;
			}
			else {
				// No players or a failed request means no pictures are downloaded.
				urlData.clear();
			}				
		}
		catch(IOException e) {
			SGLog.logInfo(TAG, "Sega get friends score failed.NETWORK_ERROR");
			e.printStackTrace();
			listener.onError("NETWORK_ERROR");
		}
		catch(Exception e) {
			SGLog.logInfo(TAG, "Sega get friends score failed.ERROR");
			e.printStackTrace();
			listener.onError("ERROR");
		}
		scheduleDownload(context, sharedVars, listener, urlData, width, height);		
	}
	
	/**
	 * Fetches one Graph user's picture at the requested size and caches it through
	 * scheduleDownload. A null, empty or all-whitespace id falls back to the stored "fb_id". An
	 * OAuthException starts the same re-authorize and retry sequence as getFriendsScore.
	 */
	public static void getFacebookPicture(final Activity activity, String facebookId, final Facebook facebook, final SGSharedVars sharedVars, final int width, final int height, final SGLeaderboardListener listener) {
		final String fbId = (facebookId == null || facebookId.length() == 0 || facebookId.trim().length() == 0) ? sharedVars.getKey("fb_id") : facebookId;
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				try {					
					Bundle reqdata = new Bundle();
					// The id field is requested along with the picture, e.g.
					// "id,picture.height(80).width(50)".
					reqdata.putString("fields", "id,picture.height(" + height + ").width(" + width + ")");					
					JSONObject fbresponse = new JSONObject(facebook.request(fbId, reqdata));
					JSONObject errorJSON = fbresponse.optJSONObject("error");
					if(errorJSON != null) {
						String type = errorJSON.optString("type");
						if(type.contentEquals(FB_AUTH_EXCEPTION)) {
							SGLog.logInfo(TAG, "Get facebook picture. FB authorization exception");
							facebook.authorize(activity, new String[]{"email"}, new Facebook.DialogListener() {
	        					public void onFacebookError(FacebookError e) {
	        						SGLog.logInfo(TAG, "Get facebook picture Facebook re-authorization failed, AUTH_ERROR " + e.getLocalizedMessage());
	        						listener.onError("AUTH_ERROR");
	        					}
	        					public void onError(DialogError e) {
	        						SGLog.logInfo(TAG, "Get facebook picture Facebook re-authorization failed, AUTH_ERROR " + e.getLocalizedMessage());
	        						listener.onError("AUTH_ERROR");
	        					}
	        					public void onComplete(Bundle values) {
	        						try {        						
		        						SGLog.logInfo(TAG, "Get facebook picture Facebook re-authorization complete");
		        						FBSessionStore.save(facebook, activity);		        						        						
		        						Thread th = new Thread(new Runnable() {                 
	        					            public void run() {
	        					            	// Null response makes fetchFacebookPicture repeat
	        					            	// the Graph request with the refreshed session.
	        					            	fetchFacebookPicture(activity, sharedVars, facebook, fbId, listener, null, width, height);
	        					            }
		        						});
		        						th.start();
	        						}
	        						catch(Exception e) {	        							
	        						}
	        					}
	        					public void onCancel() {
	        					}
	        				});
						}
						else {
							SGLog.logInfo(TAG, "Get facebook picture, failed fetching friend details , Error type" + type);
                			listener.onError("Get facebook picture, failed fetching friend details , Error " + type);
						}
					}
					else {
						fetchFacebookPicture(activity, sharedVars, facebook, fbId, listener, fbresponse, width, height);
					}					
	        	}
	        	catch(IOException e) {
	        		SGLog.logInfo(TAG, "Sega get facebook picture failed.NETWORK_ERROR");
	        		e.printStackTrace();
	        		listener.onError("NETWORK_ERROR");
	        	}
	        	catch(Exception e) {
	        		SGLog.logInfo(TAG, "Sega get facebook picture failed.ERROR");
	        		e.printStackTrace();
	        		listener.onError("ERROR");
	        	}
			}
		});
		th.start();		
	}
	
	/**
	 * Blocking. Requests the picture when no response is given, marks it for download and hands a
	 * one-entry map keyed by fbId to scheduleDownload. A response without picture data ends in the
	 * "ERROR" callback.
	 */
	static void fetchFacebookPicture(Context context, SGSharedVars sharedVars, Facebook facebook, String fbId, SGLeaderboardListener listener, JSONObject fbResponse, int width, int height) {
		try {
			if(fbResponse == null) {
				Bundle reqdata = new Bundle();
		    	reqdata.putString("fields", "id,picture.height(" + height + ").width(" + width + ")");
				fbResponse = new JSONObject(facebook.request(fbId, reqdata));
			}			
			JSONObject picJSON = fbResponse.getJSONObject("picture").getJSONObject("data");
			picJSON.put("download", true);
			
			Map<String, JSONObject> picData = new HashMap<String, JSONObject>();
			picData.put(fbId, picJSON);						
			
			scheduleDownload(context, sharedVars, listener, picData, width, height);
		}
		catch(Exception e) {
            SGLog.logInfo(TAG, "Sega get facebook picture failed.ERROR");
            e.printStackTrace();
            listener.onError("ERROR");
		}
	}
	
	/**
	 * Read-and-clear of the stored picture map. scheduleDownload calls it inside a block on the
	 * same class lock and then writes the merged map back, so concurrent downloads don't lose each
	 * other's entries.
	 */
	private synchronized static String getPicURL(SGSharedVars sharedVars) {		
		String pics = sharedVars.getKey("fb_pics"); 
		sharedVars.removeKey("fb_pics");
		return pics;
	}
	
	/**
	 * Overwrites the whole stored picture map; callers pass the merged result.
	 */
	private synchronized static void storePicURL(SGSharedVars sharedVars, String data) {
		sharedVars.storeKeyValue("fb_pics", data);
	}
	
	/**
	 * Merges incoming picture data into the stored map for the requested size and decides for each
	 * id whether to download it again. Downloads run on a pool of three threads; pictures with a
	 * matching cached file are read from disk and reported at once. The call blocks until every
	 * download task ends. The stored text looks like
	 * {"50x80":{"<fbId>":{"url":..,"width":..,"height":..,"download":..}}}.
	 */
	private static void scheduleDownload(Context context, SGSharedVars sharedVars, SGLeaderboardListener listener, Map<String, JSONObject> urlData, int width, int height) {
		if(urlData.isEmpty()) {
			return;
		}
		try {
			String fbId = null;
			JSONObject picJSON, o1, o2;
			JSONObject data = null;
			String u1, u2, f1, f2;
			int w1, w2, h1, h2;
			
			// The read, merge and write of "fb_pics" happen under one hold of the class lock; the
			// synchronized helpers take the same lock again, which Java allows.
			synchronized (SGLeaderboardHelper.class) {
			String pics = getPicURL(sharedVars);
			if(pics.length() > 0) {
				picJSON = new JSONObject(pics);
				// The section key is the requested size, e.g. width 50 and height 80 give "50x80".
				data = picJSON.optJSONObject(width + "x" + height);
				if(data != null) {
					//To process already stored data
					for(Iterator<String> it = urlData.keySet().iterator(); it.hasNext();) {
						fbId = it.next();
						if(data.has(fbId)) {
							//To check any changes to the existing FB pic with same FB id
							o1 = data.getJSONObject(fbId);
							o2 = urlData.get(fbId);
							u1 = o1.optString("url");
							u2 = o2.optString("url");
							// Only the part after the last slash is compared, e.g. "a/b/pic.jpg"
							// gives "pic.jpg".
							f1 = u1.substring(u1.lastIndexOf("/")+1);
							f2 = u2.substring(u2.lastIndexOf("/")+1);
							// optInt yields 0 for a missing width or height, so two entries both
							// lacking it compare equal.
							w1 = o1.optInt("width"); 
							w2 = o2.optInt("width");
							h1 = o1.optInt("height");
							h2 = o2.optInt("height");
							
							//Download image again if image size is changed or file name changed or file is not available in the disk
							o2.put("download", 
									!(f1.contentEquals(f2) && w1 == w2 && h1 == h2 && isExists(context, fbId, width, height)));
						}
						else {
							// An id not yet stored is added with its download flag still true.
							data.put(fbId, urlData.get(fbId));
						}
					}
				}	
				else {					
					//Should be reported as first time usage with requested resolution
					picJSON.put(width + "x" + height, new JSONObject(urlData));
				}
			}
			else {
				picJSON = new JSONObject();
				picJSON.put(width + "x" + height, new JSONObject(urlData));
			}
			// The stored value is written back before any download starts, so it was cleared by
			// getPicURL only while the lock was held.
			storePicURL(sharedVars, picJSON.toString());				
			
			}
			// shutdown followed by awaitTermination with the largest int in seconds makes this
			// method wait until all queued tasks finish.
			ExecutorService scheduler = Executors.newFixedThreadPool(3);
			for(Iterator<Map.Entry<String, JSONObject>> it = urlData.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, JSONObject> entry = it.next();
				JSONObject obj = entry.getValue();				
				try {
					if(obj.optBoolean("download")) {						
						scheduler.execute(new DownloadTask(context, entry.getKey(), width, height, obj, listener));						
					}
					else {
						fbId = entry.getKey();
						// The cached path reads url and size from the stored entry. The download
						// flag is cleared only in the branch where data is non-null, so data is
						// set here.
						String urlStr = data.getJSONObject(fbId).optString("url");
						int w = data.getJSONObject(fbId).optInt("width");
						int h = data.getJSONObject(fbId).optInt("height"); 
						SGPlayerImage ig = new SGPlayerImage(urlStr, w, h, loadContents(context, fbId, width, height));
						listener.onFetchProfilePicture(fbId, ig, true);
					}
				}
				catch(Exception e) {
					SGLog.logDebug(TAG, "Failed scheduling FB pic download for FB ID " + entry.getKey());
					e.printStackTrace();
					// A failure for one id is reported for that id alone, and the loop goes on
					// with the others.
					listener.onFetchProfilePicture(entry.getKey(), null, false);
				}
			}
			scheduler.shutdown();
			scheduler.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
		} 
		catch (Exception e) {
			SGLog.logDebug(TAG, "Failed scheduling FB pic download ");
			e.printStackTrace();
			for(String fbId : urlData.keySet())
				listener.onFetchProfilePicture(fbId, null, false);
		}
	}
	
	/**
	 * Downloads one picture URL into the cache file for its id and requested size and reports the
	 * bytes to the listener. When the download fails it reports an existing cached file instead,
	 * or a failure when none exists.
	 */
	static class DownloadTask implements Runnable {	
		private String fbId;
		private JSONObject picData;
		private SGLeaderboardListener listener;
		private Context mContext;
		private int reqHeight;
		private int reqWidth;
		
		public DownloadTask(Context context, String fbId, int width, int height, JSONObject data, SGLeaderboardListener listener) {
			this.fbId = fbId;
			this.picData = data;
			this.listener = listener;
			this.mContext = context;
			this.reqHeight = height;
			this.reqWidth = width;
		}
		
		public void run() {			
			HttpClient client = new DefaultHttpClient();
			HttpGet getRequest = null;
			
			String urlStr = picData.optString("url");
			int w = picData.optInt("width"); 
			int h = picData.optInt("height"); 			
			try {			
				getRequest = new HttpGet(urlStr);
				HttpResponse response = client.execute(getRequest);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != 200)
					throw new Exception("Failed to download picture, Invalid HTTP response");
				HttpEntity entity = response.getEntity();
				if (entity != null) {					
					InputStream inputStream = null;
					OutputStream stream = null;
					try {
						inputStream = entity.getContent();						
						// File names use the requested size rather than the size Graph returned,
						// so isExists and loadContents find them by the same key.
						File temp = new File(getDiskCacheDir(mContext) + File.separator + fbId + "-" + reqWidth + "x" + reqHeight + ".tmp");
						temp.delete();
						File f = new File(getDiskCacheDir(mContext) + File.separator + fbId + "-" + reqWidth + "x" + reqHeight);						
						
						stream = new BufferedOutputStream(new FileOutputStream(temp));
						int bufferSize = 1024;
			            byte[] buffer = new byte[bufferSize];		                 
			            int len = 0;
			            while ((len = inputStream.read(buffer)) != -1) {
			            	stream.write(buffer, 0, len);
			            }
			            // The stream is closed before the rename so its buffered bytes reach the
			            // temp file.
			            if (stream != null) {
			                stream.close();
			            }
			            // The data is written to a temp file and renamed only after it is
			            // complete, so the final name is given only to a fully written file.
			            temp.renameTo(f);
			            // The reported image holds the bytes read back from the renamed file.
			            SGPlayerImage ig = new SGPlayerImage(urlStr, w, h, loadContents(mContext, fbId, reqWidth, reqHeight));
						listener.onFetchProfilePicture(fbId, ig, true);
					}
					catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
					finally {
						if(stream != null) {
							stream.close();
						}
						if(inputStream != null) {
							inputStream.close();
						}
						// consumeContent finishes reading the entity so the client can release the
						// connection.
						entity.consumeContent();
					}
				}
			} 
			catch (Exception e) {
				if(getRequest != null) {
					// Aborting the request drops the connection after a failed download.
					getRequest.abort();
				}
				SGLog.logDebug(TAG, "Failed downloading FB image for FBID " + fbId);
				e.printStackTrace();
				// Fall back to the cached copy stored under the requested size
				if(isExists(mContext, fbId, reqWidth, reqHeight)) {
					try {
						// The fallback pairs the newly reported URL and size with the bytes of the
						// earlier cached file.
						SGPlayerImage ig = new SGPlayerImage(urlStr, w, h, loadContents(mContext, fbId, reqWidth, reqHeight));
						listener.onFetchProfilePicture(fbId, ig, true);
					} 
					catch (IOException ioe) {
						ioe.printStackTrace();
						listener.onFetchProfilePicture(fbId, null, false);
					}
				}
				else {
					listener.onFetchProfilePicture(fbId, null, false);
				}
			}
			finally {
				// Each task creates its own client, so its connection manager is shut down when
				// the task ends.
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Checks for the cached file of one id at one requested size, e.g. "123-50x80".
	 */
	private static boolean isExists(Context context, String fbId, int width, int height) {
		File f = new File(getDiskCacheDir(context) + File.separator + fbId + "-" + width + "x" + height);
		return f.exists();
	}
	
	/**
	 * Reads the whole cached file into memory in 8 KB chunks. A missing file throws an
	 * IOException.
	 */
	private static byte[] loadContents(Context context, String fbId, int width, int height) throws IOException {                
		File f = new File(getDiskCacheDir(context) + File.separator + fbId + "-" + width + "x" + height);        
        ByteArrayOutputStream output;
        byte[] imgData = null;
        output = new ByteArrayOutputStream();          
        FileInputStream fs = new FileInputStream(f);          
        byte[] buffer = new byte[8192];          
        int bytesRead = 0;          
        while ((bytesRead = fs.read(buffer)) != -1) {              
        	output.write(buffer, 0, bytesRead);          
        }
        output.flush();          
        imgData = output.toByteArray();          
        output.close();          
        fs.close();                  
        return imgData;      
	}
	
	/**
	 * Builds the signed form body l=<URL-encoded JSON>&h=<SHA-1 of a concatenation>&p=<fields
	 * joined by "||">. For metrics id "m1", game id "g", a 20-character body and isReverse true, p
	 * is "m1||g||1.0||android||20||1" and the hash input is "m1g1.0android20" followed by the API
	 * key. A queued score's own "mid" takes precedence over the current "mat_id".
	 */
	@SuppressLint("DefaultLocale")
	private static HttpPost constructHttpPost(String url, final JSONObject jsonObject, final SGSharedVars sharedVars, boolean isReverse) 
			throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, JSONException {
		String metricsId;		
		// A queued score carries the metrics id it was recorded with; the field is taken out while
		// the body is built so it is not sent, then put back.
		boolean hasMid = jsonObject.has("mid");
		if(hasMid) {
			metricsId = jsonObject.getString("mid");
			jsonObject.remove("mid");
		}
		else {
			metricsId = sharedVars.getKey("mat_id");
		}
		// JSONObject.toString escapes a slash as \/; removing backslashes turns it back into a
		// slash. The length used in h and p is that of this changed text, measured before URL
		// encoding.
		String event = jsonObject.toString().replace("\\", "").replace("=", ":");
		if(hasMid)
			jsonObject.put("mid", metricsId);
		HttpPost post = new HttpPost(url);
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");
		
		String tempString = event.toString();
		String hashString = String.format("%s%s1.0android%d%s", metricsId, sharedVars.getSegaGameId(), tempString.length(), sharedVars.getSegaAPIKey());
		String aesString = String.format("%s||%s||1.0||android||%d||%d", metricsId, sharedVars.getSegaGameId(),
																	tempString.length(), isReverse ? 1 : 0);
		String reuqestString = String.format("l=%s&h=%s&p=%s",
								URLEncoder.encode(tempString),
								SGSharedUtil.getSHA1(hashString),
								aesString);
		StringEntity entity = new StringEntity(reuqestString);
		post.setEntity(entity);
		return post;
	}
	
	/**
	 * Prefers the app's external cache directory when external storage is mounted and falls back
	 * to the internal cache. The picture subfolder is created on each call, so callers can write
	 * files into it directly.
	 */
	public static File getDiskCacheDir(Context context) {
		String cachePath = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = getImageExternalCacheDir(context);
			if(dir != null) {
				cachePath = dir.getPath();
			}
		}
		if (cachePath == null) {
			cachePath = context.getCacheDir().getPath();
		}
		File f = new File(cachePath + File.separator + CACHE_DIR);
		f.mkdirs();
		return f;
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static File getImageExternalCacheDir(Context context) {
		File externalCacheDir = null;
		// Before API level 8 the external cache path is built by hand under the external storage
		// root.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		    externalCacheDir = context.getExternalCacheDir();
		} 
		else {
		    final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
		    externalCacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
		}		
		return externalCacheDir;
	}
}
