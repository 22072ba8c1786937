package com.calvotor.sdk.agent.listener;

import android.os.Bundle;

import java.util.Date;

/**
 * Callbacks for the identity and login flow. The device-first-seen event and error reports arrive
 * here, along with requests for the email, Facebook, password-reset, verification-email and
 * profile screens.
 */
public interface SGAuthenticationListener
{
    /**
     * This event will be trigger as soon as check for segaId is done.
     * 
     * @param deviceseenTime
     *            The time at which the device made first contact
     */
    public void onDeviceFirstSeen(Date deviceseenTime);

    /**
     * Even triggers if there was an error.
     * 
     * @param errorMessage
     *            Error message
     */
    public void onError(String errorMessage);

    /**
     * Event triggered when a pre registered user tries to login with SegaId
     * username and password.
     * 
     * @param segaId
     *            Segaid of the user trying to login
     * @param password
     *            Password for the user trying to login
     */
    public void onloginSegaIdWithEmail(String segaId, String password);

    /**
     * Event triggered when a pre registered user tries to login with Facebook.
     * 
     * @param fbdata
     *            data returned from Facebook server
     * @param segaId
     *            Segaid of the user trying to login
     * @param fbaccessToken
     *            Facebook access token of the user trying to login
     */
    public void onloginSegaIdWithFB(Bundle fbdata, String segaId, String fbaccessToken);

    /**
     * Event triggered when a pre registered user tries to recover password.
     */
    public void onResetPassword();

    /**
     * Event triggered when user wants to send verification email.
     */
    public void onResendVerificationEmail();
    
    /**
     * Event triggered when user wants to modify profile details
     */
    public void onUpdateProfile();
}
