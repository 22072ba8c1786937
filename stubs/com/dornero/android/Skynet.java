// Stand-in for the Skynet store SDK's facade (billing, sign-in, share and promotion services, not
// in this tree): signs in one local user, answers every purchase unpaid, keeps the promotion
// registration and the reported scores on this device, and shows its exit dialog.
package com.dornero.android;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

public class Skynet
{
    /** The scores reported, by leaderboard. */
    public static final Map<String, Float> scores = new LinkedHashMap<String, Float>();

    private static Activity sCurrentActivity = null;
    private static SkynetUser sUser = null;
    private static String sRegisteredName = null;
    private static String sRegisteredPhone = null;

    public abstract static class SkynetInterface
    {
        public void onUserLoggedIn(SkynetUser player) {}

        public abstract void onSdkInitializeCompleted();
    }

    public interface PurchaseCallback
    {
        void onPurchaseSucceeded(String result);

        void onPurchaseFailed(String code, String message);
    }

    public interface CallBack
    {
        void onSucceeded();

        void onFailed(String error);
    }

    public interface RedeemListener
    {
        void onRedeemSucceed(String result);

        void onRedeemFail(String error);
    }

    public interface RankCallback
    {
        void onDismiss();
    }

    public interface ExitCallback
    {
        void onExitConfirmed();

        void onExitCanceled();
    }

    public interface OnActivityInfoCallBack
    {
        void onFailed(String error);

        void onSucceeded(boolean isSucessed, SkynetActivityInfo info);
    }

    public static class WeixinMessage
    {
        public int msgType;
        public int msgShareType;
        public String msgTitle;
        public String msgDescription;
        public byte[] image;
    }

    public static class QQShareMessage
    {
        public int msgType;
        public String msgTitle;
        public String msgSummary;
        public String msgTargetUrl;
        public String msgImgUrl;
    }

    public static void initialize(Activity activity, SkynetSettings settings, SkynetInterface listener, boolean debug)
    {
        sCurrentActivity = activity;
        sUser = new SkynetUser("local", "Player");
        listener.onUserLoggedIn(sUser);
        listener.onSdkInitializeCompleted();
    }

    public static void setCurrentActivity(Activity activity)
    {
        sCurrentActivity = activity;
    }

    public static void purchaseProduct(Activity activity, String productIdentifier, PurchaseCallback callback)
    {
        callback.onPurchaseFailed("1", "not paid");
    }

    public static void registerActivityInfo(String name, String phone, CallBack callback)
    {
        sRegisteredName = name;
        sRegisteredPhone = phone;
        callback.onSucceeded();
    }

    public static void getActivityInfo(OnActivityInfoCallBack callback)
    {
        if (sRegisteredName == null)
        {
            callback.onFailed("not registered");
            return;
        }
        SkynetActivityInfo info = new SkynetActivityInfo();
        info.activity_id = "1";
        info.content = "";
        info.update_info = "";
        info.leaderboard_url = "";
        info.name = sRegisteredName;
        info.phone_number = sRegisteredPhone;
        callback.onSucceeded(true, info);
    }

    public static void reportActivityScore(float score, String leaderboardIdentifier)
    {
        scores.put(leaderboardIdentifier, score);
    }

    public static void showRankPage(Activity activity, RankCallback callback)
    {
        callback.onDismiss();
    }

    public static void showRedeemView(Activity activity, RedeemListener listener)
    {
        listener.onRedeemFail("no redeem code");
    }

    public static void showExit(Activity activity, final ExitCallback callback)
    {
        new AlertDialog.Builder(activity)
            .setMessage("Exit?")
            .setPositiveButton("OK", (dialog, which) -> callback.onExitConfirmed())
            .setNegativeButton("Cancel", (dialog, which) -> callback.onExitCanceled())
            .show();
    }

    public static void sendWeixinMessage(WeixinMessage message)
    {
        System.out.println("Skynet Weixin share: " + message.msgTitle + " (" + (message.image == null ? 0 : message.image.length) + " bytes)");
    }

    public static void sendQQShareMessage(Activity activity, QQShareMessage message)
    {
        System.out.println("Skynet QQ share: " + message.msgTitle + " " + message.msgTargetUrl);
    }

    public static boolean isSoundEnabled()
    {
        return true;
    }
}
