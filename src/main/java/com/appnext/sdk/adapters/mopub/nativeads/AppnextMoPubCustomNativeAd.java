/*
 * Wraps one loaded ad as a MoPub static native ad, copying its text, rating, image URLs, privacy
 * link and call-to-action text in the constructor. prepare and clear attach the view to, and
 * detach it from, the impression tracker and click handler. recordImpression and handleClick each
 * finish any previous API instance and create a fresh one for the placement to report the event,
 * and destroy finishes whatever instance remains. The api field is the only mutable state these
 * calls share.
 */
package com.appnext.sdk.adapters.mopub.nativeads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.appnext.appnextsdk.API.AppnextAd;
import com.mopub.nativeads.ImpressionTracker;
import com.mopub.nativeads.NativeClickHandler;
import com.mopub.nativeads.StaticNativeAd;

import java.text.NumberFormat;
import java.util.Random;

class AppnextMoPubCustomNativeAd extends StaticNativeAd {

    private final ImpressionTracker mImpressionTracker;
    private final NativeClickHandler mNativeClickHandler;
    private final AppnextAd ad;
    private final String placementID;
    /**
     * When true, the impression waits for the tracker to call recordImpression; when false,
     * prepare records it directly.
     */
    private final boolean trackImpression;

    /**
     * The API instance from the latest click or impression report. It is null before the first
     * report and after destroy.
     */
    private AppnextMoPubAPI api;

    @SuppressLint("LongLogTag")
    AppnextMoPubCustomNativeAd(final ImpressionTracker mImpressionTracker,
                        final NativeClickHandler mNativeClickHandler,
                        AppnextAd ad,
                        String appnextPlacementId,
                        boolean trackImpression) {
        this.mImpressionTracker = mImpressionTracker;
        this.mNativeClickHandler = mNativeClickHandler;
        this.ad = ad;
        this.placementID=appnextPlacementId;
        this.trackImpression=trackImpression;

        setTitle(ad.getAdTitle());
        setText(ad.getAdDescription());
        try {
            // The rating text is parsed with the default locale's NumberFormat. For example, "4.5"
            // gives 4.5 where the dot is the decimal separator. Unparsable text throws, which is
            // logged and leaves the rating unset.
            setStarRating(NumberFormat.getInstance().parse(ad.getStoreRating()).doubleValue());
        } catch (Throwable err) {
            Log.e("AppnextMoPubCustomNativeAd","Store Rating not number");
        }
        setIconImageUrl(ad.getImageURL());
        setMainImageUrl(ad.getWideImageURL());

        final AppnextMoPubAd mopubAd=new AppnextMoPubAd(ad);
        // zone ID wrapped in a random digit on each side
        setPrivacyInformationIconClickThroughUrl("http://www.appnext.com/privacy_policy/index.html?z="+new Random().nextInt(10)+mopubAd.getZoneID()+new Random().nextInt(10));
        // Null or empty button text falls back to "Install".
        setCallToAction(ad.getButtonText()!=null && ad.getButtonText().length()>0 ? ad.getButtonText() : "Install");
    }

    @Override
    public void prepare(@NonNull final View view) {
        if (trackImpression)
            mImpressionTracker.addView(view, this);
        else if (!isImpressionRecorded()) {
            setImpressionRecorded();
            notifyAdImpressed();
        }
        mNativeClickHandler.setOnClickListener(view, this);
    }

    @Override
    public void clear(@NonNull final View view) {
        if (trackImpression)
            mImpressionTracker.removeView(view);
        // The click listener is removed whether or not impression tracking was used, mirroring
        // prepare.
        mNativeClickHandler.clearOnClickListener(view);
    }

    @Override
    public void destroy() {
        if (api!=null){
            api.finish();
            api=null;
        }
    }

    @Override
    public void handleClick(@NonNull final View view) {
        // The old instance is finished before it is replaced, so at most one API instance is held
        // at a time.
        if (api!=null) {
            api.finish();
            api = null;
        }
        notifyAdClicked();
        // The hosting Activity is preferred. When none is found, for example under an application
        // context, the view's own context is used.
        Context contex=getActivity(view);
        if (contex==null) {
            contex=view.getContext();
        }
        api=new AppnextMoPubAPI(contex, placementID);
        api.adClicked(ad);
    }

    @Override
    public void recordImpression(@NonNull final View view) {
        // With trackImpression false, prepare has already recorded the impression, so this call
        // does nothing.
        if (trackImpression) {
            if (api!=null){
                api.finish();
                api=null;
            }
            api=new AppnextMoPubAPI(view.getContext(), placementID);
            api.adImpression(ad);

            setImpressionRecorded();
            notifyAdImpressed();
        }
    }

    /**
     * Unwraps the getBaseContext chain until it finds an Activity. It returns null as soon as it
     * reaches a context that is not a ContextWrapper.
     */
    private Activity getActivity(@NonNull final View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }
}
