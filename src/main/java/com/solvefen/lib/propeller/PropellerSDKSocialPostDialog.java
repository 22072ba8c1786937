/*
 * Builds a yes/no AlertDialog from the subject and messages given at construction, and on yes
 * sends the text through an ACTION_SEND share chooser. Each part falls back on another when empty:
 * the subject on a localized title naming the action, the long message on the short one in the
 * dialog, and the short message on the long one in the post.
 */
package com.solvefen.lib.propeller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Asks whether to post an invite or share that the game does not handle itself, and on yes hands
 * it to Android's share chooser.
 */
final class PropellerSDKSocialPostDialog {

    private final Activity mActivity;
    private final PropellerSDKSocialAction mAction;
    private final String mSubject;
    private final String mLongMessage;
    private final String mShortMessage;
    private final String mLinkUrl;

    PropellerSDKSocialPostDialog(Activity activity, PropellerSDKSocialAction action, String subject,
                                 String longMessage, String shortMessage, String linkUrl) {
        mActivity = activity;
        mAction = action;
        mSubject = subject;
        mLongMessage = longMessage;
        mShortMessage = shortMessage;
        mLinkUrl = linkUrl;
    }

    void show() {
        final LocalizedString strings = LocalizedString.sharedInstance();
        AlertDialog.Builder builder = PropellerSDKUtil.createAlertDialogBuilder(mActivity);
        builder.setTitle(TextUtils.isEmpty(mSubject)
                ? strings.localString(LocalizedStringEnum.LSE_Connect_Social, mAction.value()) : mSubject);
        builder.setMessage(TextUtils.isEmpty(mLongMessage) ? mShortMessage : mLongMessage);
        // Only the yes button has a listener; no and back just close the dialog.
        builder.setPositiveButton(strings.localString(LocalizedStringEnum.LSE_Yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        post();
                    }
                });
        builder.setNegativeButton(strings.localString(LocalizedStringEnum.LSE_No), null);
        builder.setCancelable(true);
        builder.create().show();
    }

    private void post() {
        // The short text is preferred for posting and a link is appended after a space, so short
        // "Beat my score" with link u gives "Beat my score u", and u alone when both messages are
        // empty.
        String text = TextUtils.isEmpty(mShortMessage) ? mLongMessage : mShortMessage;
        if (!TextUtils.isEmpty(mLinkUrl)) {
            text = TextUtils.isEmpty(text) ? mLinkUrl : text + " " + mLinkUrl;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser offers the apps that accept plain text and is titled with the subject.
        mActivity.startActivity(Intent.createChooser(intent, mSubject));
    }
}
