/*
 * Runs push-related intents on the IntentService worker thread. Registration results store the
 * device token and report it to the push backend. Incoming messages become system notifications,
 * and a register action retries the backend call. Callers go through runIntentInService, which
 * takes a shared partial wake lock before starting the service; onHandleIntent releases it in a
 * finally block once the intent is handled, so each acquire is paired with one release.
 * Registration state, the next notification id and a JSON inbox of rich messages live in one
 * private preferences file opened in onCreate, and an optional static listener hears registration
 * outcomes and received messages.
 */
package com.calvotor.sdk.agent.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import androidx.core.app.NotificationCompat;

import com.otherlevels.android.library.OlAndroidLibrary;
import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.handler.helper.SGPushHelper;
import com.calvotor.sdk.agent.listener.SGPushListener;
import com.calvotor.sdk.util.SGJsonComparator;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class SGPushService extends IntentService {
    private static final String TAG = "SG_PUSH_SERVICE : ";
    /** The channel push notifications are posted on (Android 8 and later show none without one). */
    private static final String CHANNEL_ID = "sg_push";
    /**
     * Guards creating and releasing the shared wake lock; it is the class object itself, so any
     * static synchronized method of this class would contend on the same monitor.
     */
    private static final Object LOCK = SGPushService.class;

    /**
     * Shared by all intents and created lazily once; wake locks are reference counted by default,
     * so each acquire needs its own release.
     */
    private static PowerManager.WakeLock sWakeLock;
    /**
     * Static, so one listener serves every service instance; it is called on the worker thread,
     * not the main thread.
     */
    private static SGPushListener listener;

    /**
     * Set in onCreate, which runs before any onHandleIntent, so the handlers below can use pref
     * and editor directly.
     */
    private SharedPreferences pref = null;
    private SharedPreferences.Editor editor = null;
    /**
     * Largest number of entries kept in the rich-push inbox stored under sg_push_pmsgs.
     */
    private static final int INBOX_LIMIT = 50;

    public SGPushService() {
        super("SG Push service");
    }

    @Override
    public void onCreate() {
        pref = getApplicationContext().getSharedPreferences("com.calvotor.anlytics", MODE_PRIVATE);
        editor = pref.edit();
        super.onCreate();
    }

    /**
     * Targets the intent explicitly at this service, so its action string alone decides which
     * handler runs, and keeps the device awake until onHandleIntent finishes with it.
     */
    public static void runIntentInService(Context context, Intent intent)
    {
        synchronized (LOCK) {
            if (sWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            }
        }
        // Acquired before startService so the device cannot sleep between this call and the worker
        // thread picking the intent up.
        sWakeLock.acquire();
        intent.setClassName(context, SGPushService.class.getName());
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // No intent will be delivered, so give back the wake lock taken above.
            synchronized (LOCK) {
                sWakeLock.release();
            }
            throw e;
        }
    }

    public static void setListener(SGPushListener plistener) {
        listener = plistener;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try
        {
            // The action selects one handler; any other action does nothing but still reaches the
            // release in finally.
            String action = intent.getAction();
            if (action.equals("com.google.android.c2dm.intent.REGISTRATION"))
            {
                handleRegistration(intent);
            }
            else if (action.equals("com.google.android.c2dm.intent.RECEIVE"))
            {
                postNotification(intent);
            }
            else if(action.equals("com.calvotor.sdk.agent.push.REGISTER"))
            {
                doRegister();
            }
        }
        finally
        {
            // Runs for every action, including unknown ones and ones whose handler threw,
            // balancing the acquire in runIntentInService.
            synchronized (LOCK) {
                sWakeLock.release();
            }
        }
    }

    /**
     * Sends the stored token, device id, mat_id, game id and game key to the push backend, with
     * empty strings for any value not yet stored. Only a success sets sg_push_registration, so a
     * failed attempt leaves it unchanged and can be retried through the register action.
     */
    private void doRegister()
    {
        boolean success = SGPushHelper.registerPush(pref.getString("sg_push_regId",""), SGSharedUtil.getAndroidId(getApplicationContext()),
                pref.getString("mat_id",""),
                pref.getString("sg_gameid",""), pref.getString("sg_gamekey",""));
        if(success)
        {
            SGLog.logInfo(TAG,"Push registration complete");
            editor.putBoolean("sg_push_registration", true);
            editor.commit();
            if(listener != null)
                listener.onRegistered();
        }
        else
        {
            SGLog.logInfo(TAG,"Sega push registration incomplete");
            if(listener != null)
                listener.onRegistrationError("Sega push registration incomplete. Call enablePush to re register");
        }
    }

    /**
     * A registration intent may carry a token, an error, or both; each is handled on its own, so
     * with both present the backend call runs and the listener still gets the error.
     */
    private void handleRegistration(Intent intent)
    {
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        if (registrationId != null) {// found the registration id.
            // Written before doRegister because doRegister reads the token back from preferences.
            editor.putString("sg_push_regId", registrationId);
            editor.commit();
            doRegister();
        }
        if (error != null) // something went wrong, there is an error.
        {
            SGLog.logDebug(TAG,"Push Registration failed, Error "+error);
            if(listener != null)
                listener.onRegistrationError(error);
        }
    }

    /**
     * Builds and posts one notification from the extras m (text), ty (type) and the optional t
     * (title) and cid. Any exception, such as a non-numeric ty making Integer.parseInt throw, is
     * caught below, so no notification is posted and the id counter does not advance.
     */
    private void postNotification(Intent intent)
    {
        Bundle data = intent.getExtras();
        try
        {
            // The p extra hands the whole intent to the OtherLevels library whether or not a
            // notification is shown afterwards.
            if(data.containsKey("p"))
            {
                SGLog.logInfo(TAG,"P-Hash "+data.getString("p"));
                OlAndroidLibrary.getInstance().registerIntent(getApplicationContext(),intent);
            }
            String message = data.getString("m");
            String type = data.getString("ty");
            if(message != null && type != null && message.length() != 0 && type.length() != 0)
            {
                // With no t, ty "1" gives "Sega Push message" and any other type the rich wording;
                // this fallback is only saved to the inbox, because the shown title falls back to
                // the app name instead.
                String title = null;
                if(data.getString("t") == null)
                    if(Integer.parseInt(type) == 1)
                        title = "Sega Push message";
                    else
                        title = "Sega Rich Push message";
                else
                    title = data.getString("t");
                String cid = data.getString("cid");
                // Serves as both the notification id and the PendingIntent request code, so each
                // message gets its own notification and pending intent rather than replacing the
                // previous one.
                int notificationId = pref.getInt("sg_push_not_id", 0);

                PendingIntent resultPendingIntent = null;
                if(Integer.parseInt(type) == 1)
                {
                    /*Simple push message does not open any activity;
                       tapping it sends a broadcast to log the event */
                    SGAgent.logEvent("sg_np_message_received");
                    Intent ii = new Intent("com.calvotor.sdk.agent.push.action.log");
                    resultPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),notificationId,ii,PendingIntent.FLAG_IMMUTABLE);
                }
                else
                {
                    /*Rich push messages open SGActivity with the content id
                    * on tapping the notification*/
                    SGAgent.logEvent("sg_rp_message_received");
                    Intent ii = new Intent(getApplicationContext(), SGActivity.class);
                    ii.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ii.putExtra("action", "web");
                    ii.putExtra("cid", cid);
                    // FLAG_ONE_SHOT lets this pending intent be sent only once.
                    resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, ii, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                }

                // Building notification
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                                .setSmallIcon(getApplicationContext().getApplicationInfo().icon)
                                .setContentTitle(data.getString("t") != null ? title : SGSharedUtil.getAppName(getApplicationContext()))
                                .setContentIntent(resultPendingIntent)
                                .setAutoCancel(true)
                                .setTicker(message)
                                .setContentText(message);
                NotificationManager mNotifyMgr =
                        (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // A channel is required on Android 8 and later before notify; recreating an
                // existing channel does not reset the user's settings for it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mNotifyMgr.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            SGSharedUtil.getAppName(getApplicationContext()), NotificationManager.IMPORTANCE_DEFAULT));
                }
                // Sound and vibration are OR'd into the built notification's defaults and stay off
                // when their preferences are unset.
                Notification nt = mBuilder.build();
                //If vibration and sound is enabled for push messages, apply the same
                if(pref.getBoolean("sg_push_sound", false))
                    nt.defaults |= Notification.DEFAULT_SOUND;
                if(pref.getBoolean("sg_push_vibration", false))
                    nt.defaults |= Notification.DEFAULT_VIBRATE;

                // Saved before posting; saveNotification keeps only rich messages that have both
                // cid and title.
                saveNotification(type, title, cid);
                mNotifyMgr.notify(notificationId, nt);
                // At Integer.MAX_VALUE the counter is set to -1, so the increment below stores 0
                // instead of overflowing to Integer.MIN_VALUE.
                if(notificationId == Integer.MAX_VALUE)
                    notificationId = -1;
                editor.putInt("sg_push_not_id", ++notificationId);
                editor.commit();
                if(listener != null){
                    listener.onPushMessageReceived(data);
                }
            }
            else
                SGLog.logDebug(TAG,"Message or its type is null, Aborting push msg");
        }
        catch(Exception e)
        {
            SGLog.logDebug(TAG,"Failed to post push notification");
            e.printStackTrace();
        }
    }

    /*
    Stores rich push messages (title, cid, timestamp) in the preferences inbox */
    private void saveNotification(String type, String title, String cid)
    {
        // Only messages whose type is not 1 and whose cid and title are not blank are stored;
        // anything else returns without touching preferences. ty is already known to parse here,
        // since the caller parsed it first.
        if(Integer.parseInt(type) != 1 && cid != null && cid.length() != 0
                && cid.trim().length() != 0 && title != null &&
                title.length() != 0 && title.trim().length() != 0){
            try{
                String data = pref.getString("sg_push_pmsgs","");
                JSONArray jarr = null;
                // An absent preference reads as the empty default and starts a new array.
                if(data.length() == 0)
                    jarr = new JSONArray();
                else
                    jarr = new JSONArray(data);
                JSONObject jsonData = new JSONObject();
                jsonData.put("title", title);
                jsonData.put("cid", cid);
                jsonData.put("ts", System.currentTimeMillis());

                /*
                 When the inbox is full, sort the items oldest first
                 and replace the oldest one with the new item. */
                if(jarr.length() >= INBOX_LIMIT)
                {
                    // Example with 50 stored entries: sorting by ts ascending puts the oldest at
                    // index 0, the new entry overwrites it, and the count stays at 50. Entries
                    // without ts sort last, so they outlast dated ones.
                    ArrayList<JSONObject> arr = new ArrayList<JSONObject>();
                    for(int i = 0; i < jarr.length(); i++)
                        arr.add(jarr.getJSONObject(i));
                    Collections.sort(arr, new SGJsonComparator(false));
                    arr.set(0, jsonData);
                    jarr = new JSONArray(arr);
                }
                else
                    jarr.put(jsonData);
                // A parse error on the stored string is swallowed below, leaving the inbox
                // unchanged.
                editor.putString("sg_push_pmsgs",jarr.toString());
                editor.commit();
            }catch(Exception e){e.printStackTrace();}
        }
    }
}
