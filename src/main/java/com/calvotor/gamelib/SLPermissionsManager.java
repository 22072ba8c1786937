/*
 * Bridges Android runtime permission checks and requests to Unity, using integer codes 1 to 9 that
 * map both ways to framework permission strings. A request either answers at once, when a single
 * permission is already granted or has no mapping, or adds a PermissionsRequestFragment. That
 * fragment asks the system when it starts, receives the result, sends Unity messages and then
 * removes itself. Unity receives every result as a string of "code:result," pairs built by the
 * CreatePermissionsResultString overloads. The shared s_isDebug flag gates all logging.
 */
package com.calvotor.gamelib;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.HLOutput;

public final class SLPermissionsManager {

    //================================================ constants ==================================================

    private static final String LOG_TAG = "SL_PERMISSIONS_MANAGER";
    /**
     * Every UnitySendMessage call here targets this GameObject name, so the three method names
     * below must exist on that object in Unity.
     */
    private static final String UNITY_CALLBACK_GAMEOBJECT_NAME = "SLAndroidPermissionsManager";
    private static final String UNITY_CALLBACK_METHOD_NAME = "PermissionRequestCallbackFromNative";
    private static final String UNITY_DIALOG_RETRY_METHOD_NAME = "DialogRetryRequestCallbackFromNative";
    private static final String UNITY_DIALOG_APP_SETTINGS_METHOD_NAME = "DialogAppSettingsRequestCallbackFromNative";

    /**
     * Passed to requestPermissions; onRequestPermissionsResult drops any result carrying a
     * different code.
     */
    private static final int REQUEST_CODE = 100;
    /**
     * These match the integers that ContextCompat.checkSelfPermission and grantResults use, so
     * framework results are compared and forwarded to Unity without translation.
     */
    private static final int PERMISSION_GRANTED = 0;
    private static final int PERMISSION_DENIED = -1;

    /**
     * Starts true, so logging stays on until SetDebugging(false) runs.
     */
    public static boolean s_isDebug = true;

    //================================================ methods ==================================================

    private static String CreatePermissionsResultString(String permission, int result)
    {
        // A null or empty string maps to -1 and yields the error text; an unknown non-empty string
        // maps to 0. For example, CAMERA with result 0 gives "1:0,".
        int enumPermission = ParsePermissionStringToEnumInt(permission);
        if (enumPermission == -1) {
            return "Error creating a result";
        }
        return new StringBuilder().append(enumPermission).append(":").append(result).append(",").toString();
    }

    private static String CreatePermissionsResultString(String[] permissions, int result)
    {
        // Copies one result to every permission, e.g. two permissions with -1 become {-1, -1},
        // then reuses the array overload.
        if (permissions == null || permissions.length == 0) {
            return "Error creating a result";
        }
        int[] responses = new int[permissions.length];

        for (int i = 0; i < responses.length; i++) {
            responses[i] = result;
        }

        return CreatePermissionsResultString(permissions, responses);
    }

    private static String CreatePermissionsResultString(String[] permissions, int[] grantResults)
    {
        if (permissions == null || grantResults == null) {
            return "Error creating a result";
        }

        // Codes come back position by position, with 0 for unknown strings; grantResults must be
        // at least as long as permissions, because the loop indexes both up to permissions.length.
        int[] enumPermissions = ParsePermissionStringToEnumInt(permissions);
        if (enumPermissions == null || enumPermissions.length == 0) {
            return "Error creating a result";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            // Example: CAMERA granted and RECORD_AUDIO denied give "1:0,5:-1,"; the trailing comma
            // is kept.
            builder.append(new StringBuilder().append(enumPermissions[i]).append(":").append(grantResults[i]).append(",").toString());
        }

        return builder.toString();
    }

    public static void DebugLog(String message)
    {
        if (s_isDebug) {
            HLOutput.Log(LOG_TAG, message);
        }
    }

    public static boolean IsPermissionGranted(Activity activity, int enumPermission)
    {
        // A code outside 1 to 9 maps to null, so the method returns false without asking the
        // framework.
        String permission = ParsePermissionEnumIntToString(enumPermission);
        if (permission != null) {
            int result = ContextCompat.checkSelfPermission(activity, permission);
            return result == PERMISSION_GRANTED;
        }
        return false;
    }

    /**
     * The framework adds only public static fragment classes, so the request's fragment is one.
     */
    public static final class PermissionsRequestFragment extends Fragment {
        /**
         * MakeRequest fills the first two fields before the fragment is committed; all three are
         * saved so they outlive recreation.
         */
        private String[] permissionsToRequest;
        private boolean requestDialog;
        private boolean requested;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Restoring the saved state keeps a recreated fragment from losing its list or asking
            // a second time.
            if (savedInstanceState != null) {
                permissionsToRequest = savedInstanceState.getStringArray("permissionsToRequest");
                requestDialog = savedInstanceState.getBoolean("requestDialog");
                requested = savedInstanceState.getBoolean("requested");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            outState.putStringArray("permissionsToRequest", permissionsToRequest);
            outState.putBoolean("requestDialog", requestDialog);
            outState.putBoolean("requested", requested);
        }

        @Override
        public void onStart()
        {
            super.onStart();
            // onStart runs on every start, so the requested flag limits the system prompt to one
            // per fragment; a null list means there is nothing to ask.
            if (requested || permissionsToRequest == null) {
                return;
            }
            requested = true;
            DebugLog("Fragment started requesting permissions");
            // The request is made in onStart so it only runs after the fragment has been
            // attached and started, and it is made only once.
            requestPermissions(permissionsToRequest, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {

            DebugLog("Received a result with requestCode: " + requestCode);

            // Other request codes belong to other callers and are ignored, including the cleanup
            // below.
            if (requestCode != REQUEST_CODE) {
                return;
            }

            // Assumes grantResults is as long as permissions.
            if (SLPermissionsManager.s_isDebug) {
                for (int i = 0; i < permissions.length ; i++) {
                    String status = (grantResults[i] ==  PERMISSION_GRANTED) ? "Granted" : "Denied";
                    DebugLog("Permission " + permissions[i] + ": " + status);
                }
            }

            // For each denied permission, tell Unity whether to offer a retry or the app settings
            if (requestDialog) {

                DebugLog("Check request dialog");

                for (int i = 0; i < permissions.length; i++) {

                    String permission = permissions[i];
                    int result = grantResults[i];

                    if (result == PERMISSION_DENIED) {
                        // After a denial, a false rationale means the system will not show its
                        // prompt for this permission again. Unity is told to offer the app
                        // settings screen in that case and a retry otherwise.
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            // The permission travels to Unity as its integer code, sent as a
                            // decimal string.
                            UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_DIALOG_APP_SETTINGS_METHOD_NAME, Integer.toString(ParsePermissionStringToEnumInt(permission)));
                        }
                        else {
                            UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_DIALOG_RETRY_METHOD_NAME, Integer.toString(ParsePermissionStringToEnumInt(permission)));
                        }
                    }
                }
            }

            // Send callbacks to Unity to indicate the results of requests
            UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, CreatePermissionsResultString(permissions, grantResults));

            // The fragment removes itself after reporting, so the next request adds a fresh
            // fragment with a fresh requested flag.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }
    }

    private static void MakeRequest(Activity activity, final String[] permissionsToRequest, final boolean requestDialog)
    {
        try {
            // Uses the framework (android.app) FragmentManager, matching the Fragment base class
            // of the nested fragment.
            final FragmentManager fragmentManager = activity.getFragmentManager();

            PermissionsRequestFragment fragment = new PermissionsRequestFragment();
            // Direct field access works because the fragment is nested in this class; no arguments
            // bundle is used.
            fragment.permissionsToRequest = permissionsToRequest;
            fragment.requestDialog = requestDialog;

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Container id 0 adds the fragment without a view. commit is asynchronous, so the
            // system prompt appears later, from onStart.
            transaction.add(0, fragment);
            transaction.commit();

        }
        catch (Exception e) {
            // Any exception while adding the fragment is reported to Unity as every requested
            // permission denied, so the Unity side still gets one callback.
            DebugLog("Unable to request permission: " + e.getMessage());
            // If there is an error in the whole requesting process, report failed results to unity
            UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, CreatePermissionsResultString(permissionsToRequest, PERMISSION_DENIED));
        }
    }

    /**
     * Opens this app's details screen in system settings, where the user can change permissions
     * the prompt will no longer ask for.
     */
    public static void OpenPermissionSettings()
    {
        final Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", ActivityGame.GetAppContext().getPackageName(), null));
        ActivityGame.GetActivity().startActivity(intent);
    }

    private static String ParsePermissionEnumIntToString(int enumPermission)
    {
        // Wraps the single code in a one-element array and returns its first entry, or null.
        String[] ret = ParsePermissionEnumIntToString(new int[]{enumPermission});
        if (ret != null && ret.length > 0) {
            return ret[0];
        }
        return null;
    }

    private static String[] ParsePermissionEnumIntToString(int[] enumPermissions)
    {
        if (enumPermissions == null || enumPermissions.length == 0) {
            return null;
        }

        String[] parsedPermissions = new String[enumPermissions.length];

        for (int i = 0; i < enumPermissions.length; i++) {

            // Must stay the inverse of the string-to-code switch below; the codes are what Unity
            // sends and receives.
            switch (enumPermissions[i])
            {
                case 1:
                    parsedPermissions[i] = (android.Manifest.permission.CAMERA);
                    break;
                case 2:
                    parsedPermissions[i] = (android.Manifest.permission.GET_ACCOUNTS);
                    break;
                case 3:
                    parsedPermissions[i] = (android.Manifest.permission.ACCESS_FINE_LOCATION);
                    break;
                case 4:
                    parsedPermissions[i] = (android.Manifest.permission.ACCESS_COARSE_LOCATION);
                    break;
                case 5:
                    parsedPermissions[i] = (android.Manifest.permission.RECORD_AUDIO);
                    break;
                case 6:
                    parsedPermissions[i] = (android.Manifest.permission.READ_PHONE_STATE);
                    break;
                case 7:
                    parsedPermissions[i] = (android.Manifest.permission.BODY_SENSORS);
                    break;
                case 8:
                    parsedPermissions[i] = (android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    break;
                case 9:
                    parsedPermissions[i] = (android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
                // Unknown codes leave null in their slot; RequestPermissions handles a null single
                // entry.
                default:
                    DebugLog("Unknown permission enum: " +  enumPermissions[i]);
                    break;

            }
        }
        return parsedPermissions;
    }

    private static int ParsePermissionStringToEnumInt(String permission)
    {
        // Guards the single-string path, because a switch on a null String throws
        // NullPointerException in the array version.
        if (permission == null || permission.equals("")) {
            DebugLog("Permission string is null");
            return -1;
        }

        int[] ret = ParsePermissionStringToEnumInt(new String[]{permission});

        if (ret != null && ret.length > 0) {
            return ret[0];
        }

        DebugLog("Failed to parse string to enum int");
        return -1;
    }

    private static int[] ParsePermissionStringToEnumInt(String[] permissions)
    {
        if (permissions == null || permissions.length == 0) {
            return null;
        }

        int[] parsedPermissions = new int[permissions.length];

        for (int i = 0; i < parsedPermissions.length; i++) {

            // Each element must be non-null, because a switch on a null String throws
            // NullPointerException.
            switch (permissions[i])
            {
                case android.Manifest.permission.CAMERA:
                    parsedPermissions[i] = 1;
                    break;
                case android.Manifest.permission.GET_ACCOUNTS:
                    parsedPermissions[i] = 2;
                    break;
                case android.Manifest.permission.ACCESS_FINE_LOCATION:
                    parsedPermissions[i] = 3;
                    break;
                case android.Manifest.permission.ACCESS_COARSE_LOCATION:
                    parsedPermissions[i] = 4;
                    break;
                case android.Manifest.permission.RECORD_AUDIO:
                    parsedPermissions[i] = 5;
                    break;
                case android.Manifest.permission.READ_PHONE_STATE:
                    parsedPermissions[i] = 6;
                    break;
                case android.Manifest.permission.BODY_SENSORS:
                    parsedPermissions[i] = 7;
                    break;
                case android.Manifest.permission.READ_EXTERNAL_STORAGE:
                    parsedPermissions[i] = 8;
                    break;
                case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    parsedPermissions[i] = 9;
                    break;
                // An unknown string leaves the default 0, which no permission uses.
                default:
                    DebugLog("Unknown permission string: " +  permissions[i]);
                    break;
            }
        }
        return parsedPermissions;
    }

    public static void RequestPermission(Activity activity, int permission, boolean requestDialog)
    {
        // An unknown code becomes a one-element array holding null, which RequestPermissions
        // reports to Unity as denied.
        RequestPermission(activity, ParsePermissionEnumIntToString(permission), requestDialog);
    }

    public static void RequestPermission(Activity activity, String permission, boolean requestDialog)
    {
        RequestPermissions(activity, new String[]{permission}, requestDialog);
    }

    public static void RequestPermissions(Activity activity, int[] permissions, boolean requestDialog)
    {
        // An empty code array maps to null and is rejected by the null check in the string
        // overload.
        RequestPermissions(activity, ParsePermissionEnumIntToString(permissions), requestDialog);
    }

    public static void RequestPermissions(Activity activity, String[] permissions, boolean requestDialog)
    {
        // No Unity callback is sent on this path; the request is only logged as failed.
        if (permissions == null || activity == null) {
            DebugLog("Failed to request permissions.");
            return;
        }

        if (SLPermissionsManager.s_isDebug) {
            for (int i = 0; i < permissions.length; i++) {
                DebugLog("Requesting permission for " + permissions[i]);
            }
        }

        // if there are multiple permissions requested, always request them again
        if (permissions.length > 1) {
            // With several permissions there is no already-granted check; the fragment path asks
            // for all of them and reports every result.
            MakeRequest(activity, permissions, requestDialog);
        }

        // a single permission that is not in the table
        else if (permissions[0] == null) {
            DebugLog("Failed to request permissions.");
            // The null entry maps to -1 in CreatePermissionsResultString, so Unity receives the
            // error text rather than a code pair.
            UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, CreatePermissionsResultString(permissions[0], PERMISSION_DENIED));
        }

        // if only one permission is requested
        else {
            // if permission has been already granted send callback to unity immediately
            if (ContextCompat.checkSelfPermission(activity, permissions[0]) == PERMISSION_GRANTED) {
                DebugLog("Permission has been already granted");
                // Sends a single "code:0," pair, e.g. "1:0," for CAMERA, without adding a
                // fragment.
                UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, CreatePermissionsResultString(permissions[0], PERMISSION_GRANTED));
            }

            // permission has not been granted, request it again
            else {
                // Not yet granted, so the system is asked through the fragment path.
                MakeRequest(activity, permissions, requestDialog);
            }
        }
    }

    public static void SetDebugging(boolean value)
    {
        // Also gates the per-permission logging loops, because they check s_isDebug directly.
        SLPermissionsManager.s_isDebug = value;
    }
}
