package com.solvefen.lib.propeller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * Declares interface that must be implemented in order to be notified of various events occurring within Propeller.
 */
public abstract class PropellerSDKListener {

    /* --- lifecycle --- */

    public void sdkOnCreate(Context context, Bundle savedInstanceState) {
    }

    public void sdkOnRestart(Context context) {
    }

    public void sdkOnStart(Context context) {
    }

    public void sdkOnRestoreInstanceState(Context context, Bundle savedInstanceState) {
    }
    
    public void sdkOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnResume(Context context) {
    }

    public void sdkOnPause(Context context) {
    }

    public void sdkOnSaveInstanceState(Context context, Bundle outState) {
    }

    public void sdkOnStop(Context context) {
    }

    public void sdkOnDestroy(Context context) {
    }

    /* --- presentation --- */
    
    /**
     * Provides delegation of social login.
     * @return whether the login was handled; false by default.
     */
    public boolean sdkSocialLogin(boolean allowCache) {
        return false;
    }

    /**
     * Provides delegation of social media sharing.
     * @return whether the share was handled; false by default.
     */
    public boolean sdkSocialShare(Map<String, Object> shareDetail) {
        return false;
    }

    /**
     * Provides delegation of social invites.
     * @return whether the invite was handled; false by default.
     */
    public boolean sdkSocialInvite(Map<String, Object> inviteDetail) {
        return false;
    }
    
    /* --- completion --- */

    public abstract void sdkCompletedWithExit();

    public abstract void sdkCompletedWithMatch(Map<String, Object> matchResult);

    public abstract void sdkFailed(String type, Map<String, Object> details);

}
