/*
 * Bridges Unity scripts to a gesture service: Unity calls the register, unregister and orientation
 * methods with a game object name and integer codes. On first use the class creates one
 * GestureManager from Unity's current activity and keeps one receiver per game object name. Each
 * receiver turns incoming gesture events into a JSON string and sends it to that game object's
 * OnGestureEvent method through UnityPlayer.UnitySendMessage. Unity orientation codes and Android
 * Surface rotations are translated in both directions with the same pairing. mCallbackMap is only
 * touched by code holding mRegistrationLock.
 */
package com.amazon.motiongestures;

import android.app.Activity;
import android.util.Log;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityGestureManager {

    private final static String TAG = "UnityGestureManager";
    private final static String GESTURE_CALLBACK_METHOD = "OnGestureEvent";

    /**
     * Unity screen orientation codes; setRelativeOrientation maps them to Surface rotations and
     * onGestureEvent maps them back, for example 3 to ROTATION_90 and ROTATION_90 to 3.
     */
    private final static int UNITY_PORTRAIT = 1;
    private final static int UNITY_PORTRAIT_UPSIDEDOWN = 2;
    private final static int UNITY_LANDSCAPE_LEFT = 3;
    private final static int UNITY_LANDSCAPE_RIGHT = 4;


    private final Object mRegistrationLock = new Object();
    /**
     * Stays null until initialize succeeds, and a failed attempt leaves it null, so the next call
     * tries again.
     */
    private GestureManager mGestureManager;

    // Map to link Unity game objects to InternalGestureReceivers. This allows us to unregister a game object from the
    // gesture manager even in the case where the caller did not know about the InternalGestureReceiver.
    private Map<String, InternalGestureReceiver> mCallbackMap = new HashMap<String, InternalGestureReceiver>();

    UnityGestureManager() {
    }

    public void registerListener(String gameObject, int gestureId, int direction) {

        synchronized (mRegistrationLock) {
            if (initialize()) {
                // The receiver is made before the gesture id is checked, and the same name always
                // gets the same receiver, so unregisterListener can find it by name alone.
                GestureListener listener = getOrCreateReceiver(gameObject);

                Gesture gesture = Gesture.getGestureFromId(gestureId);
                if (gesture != null) {
                    mGestureManager.registerListener(listener, Gesture.getGestureFromId(gestureId), direction);
                } else {
                    Log.e(TAG, "Unable to register listener. Invalid gesture id was provided: " + gestureId);
                }
            }
        }
    }

    public void unregisterListener(String gameObject) {

        synchronized (mRegistrationLock) {

            // The entry is removed even if no manager exists yet, in which case nothing was
            // registered with one.
            InternalGestureReceiver receiver = mCallbackMap.remove(gameObject);

            if (receiver != null && mGestureManager != null) {
                mGestureManager.unregisterListener(receiver);
            }
        }
    }

    public void setRelativeOrientation(int orientation) {

        // This path takes mRegistrationLock as well, so initialize() never runs here at the same
        // time as in a registration call.
        synchronized (mRegistrationLock) {
        if (initialize()) {

            int rotation;
            // Example: orientation 4 (landscape right) becomes ROTATION_270; any value other than
            // 1 to 4 logs and returns, leaving the current rotation unchanged.
            switch (orientation) {

                case UNITY_PORTRAIT:
                    rotation = Surface.ROTATION_0;
                    break;

                case UNITY_PORTRAIT_UPSIDEDOWN:
                    rotation = Surface.ROTATION_180;
                    break;

                case UNITY_LANDSCAPE_LEFT:
                    rotation = Surface.ROTATION_90;
                    break;

                case UNITY_LANDSCAPE_RIGHT:
                    rotation = Surface.ROTATION_270;
                    break;

                default:
                    Log.e(TAG, "Unable to update relative orientation. Invalid value: " + orientation);
                    return;
            }

            mGestureManager.setRelativeRotation(rotation);
        }
        }
    }

    /**
     * Callers hold mRegistrationLock. Returns true once a manager exists; creating one needs
     * UnityPlayer.currentActivity to be non-null.
     */
    private boolean initialize() {

        if (mGestureManager == null) {

            Activity activity = UnityPlayer.currentActivity;

            if (activity == null) {
                Log.e(TAG, "Unable to initialize activity");
                return false;
            }

            mGestureManager = GestureManager.createInstance(activity);

            if (mGestureManager == null) {
                Log.e(TAG, "Unable to obtain GestureManager");
                return false;
            }

            // Gestures start out relative to portrait.
            mGestureManager.setRelativeRotation(Surface.ROTATION_0);
        }

        return true;
    }

    /**
     * Only called under mRegistrationLock, since mCallbackMap is a plain HashMap.
     */
    private InternalGestureReceiver getOrCreateReceiver(String gameObject) {

        InternalGestureReceiver receiver = mCallbackMap.get(gameObject);

        if (receiver == null) {
            receiver = new InternalGestureReceiver(gameObject);
            mCallbackMap.put(gameObject, receiver);
        }

        return receiver;
    }

    /**
     * Static, so it keeps only the target game object name and no reference to the manager.
     */
    private static class InternalGestureReceiver implements GestureListener {

        private final String mGameObject;

        public InternalGestureReceiver(String gameObject) {
            mGameObject = gameObject;
        }

        @Override
        public void onGestureEvent(GestureEvent gesture) {

            int unityOrientation;
            // Inverse of the mapping in setRelativeOrientation, e.g. ROTATION_180 gives 2; an
            // unknown rotation drops the event without sending anything.
            switch (gesture.rotation) {

                case Surface.ROTATION_0:
                    unityOrientation = UNITY_PORTRAIT;
                    break;

                case Surface.ROTATION_90:
                    unityOrientation = UNITY_LANDSCAPE_LEFT;
                    break;

                case Surface.ROTATION_180:
                    unityOrientation = UNITY_PORTRAIT_UPSIDEDOWN;
                    break;

                case Surface.ROTATION_270:
                    unityOrientation = UNITY_LANDSCAPE_RIGHT;
                    break;

                default:
                    Log.w(TAG, "Received gesture event with invalid rotation.");
                    return;
            }

            JSONObject json = new JSONObject();
            // If any put fails, the event is dropped instead of sending partial JSON.
            try {
                json.put("gestureId", gesture.gestureId);
                json.put("direction", gesture.direction);
                json.put("action", gesture.action);
                json.put("orientation", unityOrientation);
                json.put("timestamp_nsecs", gesture.timestamp_nsecs);
            } catch (JSONException ex) {
                Log.w(TAG, "Error creating JSON for onGestureEvent: " + ex.getMessage());
                return;
            }

            // The Unity script receives one string with keys gestureId, direction, action,
            // orientation (a Unity code, not a Surface rotation) and timestamp_nsecs.
            UnityPlayer.UnitySendMessage(mGameObject, GESTURE_CALLBACK_METHOD, json.toString());
        }
    }
}
