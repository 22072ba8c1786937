/*
 * Routes a click on a content item to the action for its content type, throttles repeated clicks,
 * and schedules a delayed callback that lets the caller re-enable its click handling.
 * handleContentItemClick is the entry point: it checks the throttle window, dispatches on the
 * type, then records the click time and posts the restore on a main-looper handler. Play Store
 * items always go through checkForParentalLock first, and external links do only when promoted.
 * That check either opens the lock dialog and waits for the password result or continues at once.
 * The click time and the handler are static, so every caller in the process shares the throttle
 * and the pending restore.
 */
package com.cymevia.general;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.cymevia.general.parentalLock.ParentalLockDialog;
import com.cymevia.general.structure.ContentItem;
import com.cymevia.general.utils.Utils;

public class ContentExecutionHandler {
    public static final String TAG = "ContentExecutionHandler";
    /**
     * Delay in milliseconds between a handled click and the onRestoreClick call on the caller's
     * listener.
     */
    public static final int PROMOTED_CONTENT_CLICK_RESTORE_TIMEOUT = 3000;

    /**
     * Time in milliseconds of the last handled click; it starts at 0, so the first click always
     * passes the throttle.
     */
    public static long mLastClickActionTimeStamp;

    /**
     * Minimum gap in milliseconds that must pass after a handled click before another click is
     * acted on.
     */
    public static final int CLICK_REGULATION_TIME_FRAME = 1700;

    /**
     * Created lazily on the main looper by getUiHandlerInstance; it holds the pending restore
     * callback.
     */
    protected static Utils.StaticHandler mStaticHandler;

    public static void handleContentItemClick(final Context context,
                                              final ContentItem contentItem,
                                              final String widgetType,
                                              final String styleId,
                                              final int itemIdx,
                                              final boolean autoPlay,
                                              final IOnHandleClickListener handleClickListener) {
        // Ignore clicks that come too soon after the previous one
        if ((System.currentTimeMillis() - mLastClickActionTimeStamp) > CLICK_REGULATION_TIME_FRAME) {
            // Example: a handled click at 10000 ms followed by one at 11500 ms gives a gap of
            // 1500, which is not above 1700, so the second click is dropped with no dispatch and
            // no restore scheduled; a click at 11800 ms gives a gap of 1800 and goes through.
            switch (contentItem.getContentType()) {
                case HTML:
                    onHtmlItemClick(context, contentItem, widgetType, styleId, itemIdx, autoPlay);
                    break;
                case GOOGLE_PLAY_APPLICATION:
                    checkForParentalLock(context, new IOnParentalLockStatusListener() {
                        @Override
                        public void onLockActive(boolean isAccessGranted) {
                            // A wrong password leaves the click with no action.
                            if (isAccessGranted) {
                                onGooglePlayApp(context, contentItem, widgetType, styleId, itemIdx);
                            }
                        }

                        @Override
                        public void onLockNotActive() {
                            onGooglePlayApp(context, contentItem, widgetType, styleId, itemIdx);
                        }
                    });
                    break;
                case EXTERNAL_BROWSER_URL:
                    // Only promoted links are gated by the parental lock; other links open
                    // straight away.
                    if (contentItem.isPromoted()) {
                        checkForParentalLock(context, new IOnParentalLockStatusListener() {
                            @Override
                            public void onLockActive(boolean isAccessGranted) {
                                if (isAccessGranted) {
                                    onExternalLinkItemClick(context, contentItem, widgetType, styleId, itemIdx);
                                }
                            }

                            @Override
                            public void onLockNotActive() {
                                onExternalLinkItemClick(context, contentItem, widgetType, styleId, itemIdx);
                            }
                        });
                    } else {
                        onExternalLinkItemClick(context, contentItem, widgetType, styleId, itemIdx);
                    }
                    break;
                // Other content types trigger nothing here, yet they still count as a handled
                // click below.
                default:
                    break;
            }

            // The timestamp is taken after dispatch and for every content type, so even an
            // unhandled type or a pending lock dialog starts a new throttle window.
            mLastClickActionTimeStamp = System.currentTimeMillis();

            // Cancels any restore still pending from an earlier click, so the listener is restored
            // once, 3000 ms after the latest handled click.
            getUiHandlerInstance().removeCallbacksAndMessages(null);
            getUiHandlerInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The listener is optional; with null nothing is restored, and anything
                        // the listener throws is caught here so it does not leave the posted
                        // runnable.
                        if (handleClickListener != null) {
                            handleClickListener.onRestoreClick();
                        }
                    } catch (Exception e){
                    }
                }
            }, PROMOTED_CONTENT_CLICK_RESTORE_TIMEOUT);
        }
    }


    private static void onExternalLinkItemClick(Context context,
                                                final ContentItem contentItem,
                                                String widgetType,
                                                String styleId,
                                                int itemIdx) {
        try {
            // The item's data string is used directly as the URI to view; FLAG_ACTIVITY_NEW_TASK
            // lets the activity start from a context that is not an Activity, and any failure,
            // such as no app able to open the URI, is ignored.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contentItem.getData()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    protected static void onGooglePlayApp(final Context context,
                                          ContentItem contentItem,
                                          String widgetType,
                                          String styleId,
                                          int itemIdx) {
        try {
            // Opens the Play Store details page, using the item id as the package id in the market
            // URI.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + contentItem.getId()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }


    protected static void onHtmlItemClick(Context context,
                                          ContentItem contentItem,
                                          String widgetType,
                                          String styleId,
                                          int itemIdx,
                                          boolean autoPlay) {
    }

    protected static void onUrlItemClick(Context context,
                                         ContentItem contentItem,
                                         String widgetType,
                                         String styleId,
                                         int itemIdx,
                                         boolean autoPlay) {
    }


    /**
     * Calls one listener method: onLockActive with the password result after the dialog's input,
     * or onLockNotActive at once when no lock is active.
     */
    public static void checkForParentalLock(Context context, final IOnParentalLockStatusListener iOnParentalLockStatusListener) {
        if (ParentalLockDialog.isParentalLockActive(context)) {
            ParentalLockDialog.startParentalDialog(context,
                    true,
                    0.5F,
                    0.5F,
                    new ParentalLockDialog.IOnParentalDialogListener() {
                        // Closing the dialog reaches neither listener method, so the click is
                        // simply abandoned.
                        @Override
                        public void onCloseDialog() {
                        }

                        @Override
                        public void onInputPass(boolean isAccessGranted) {
                            iOnParentalLockStatusListener.onLockActive(isAccessGranted);
                        }
                    });
        } else {
            iOnParentalLockStatusListener.onLockNotActive();
        }
    }


    /**
     * Returns StaticHandler
     *
     * @return StaticHandler
     */
    private static Utils.StaticHandler getUiHandlerInstance() {
        // Built on the main looper, so restore runnables run on the main thread whichever thread
        // handled the click.
        if (mStaticHandler == null) {
            mStaticHandler = new Utils.StaticHandler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                }
            };
        }
        return mStaticHandler;
    }

    /**
     * Result of checkForParentalLock: onLockActive carries whether the entered password granted
     * access, and onLockNotActive means no check was needed.
     */
    public interface IOnParentalLockStatusListener {
        void onLockActive(boolean isAccessGranted);

        void onLockNotActive();
    }

    /**
     * Supplied by the caller of handleContentItemClick; onRestoreClick fires on the main thread
     * once the restore timeout has passed.
     */
    public interface IOnHandleClickListener {
        void onRestoreClick();
    }
}
