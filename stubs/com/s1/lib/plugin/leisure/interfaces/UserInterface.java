// Stand-in for the store's plug-in framework (not in this tree): the store account plug-in ("user").
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.google.gson.JsonObject;

public interface UserInterface
{
    enum LoginMode { BACKGROUND_LOGIN }

    /** The answer of the sign-in. */
    interface LoginCallback
    {
        void onError(String error);

        void onSuccess(JsonObject data);
    }

    Object getExtendValue(String key);

    boolean isAuthorized();

    void login(Activity activity, String scope, LoginMode mode, LoginCallback callback);
}
