// Stand-in for the ad SDK's (cymevia) banner view: a load asks the server's waterfall for a banner;
// the banner shows (shown, impression) when shown, or, when laid out by its host, once it is on screen.
package com.cymevia.sdk.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cymevia.general.structure.ContentData;
import com.cymevia.sdk.KPError;
import com.cymevia.sdk.server.APIManager;
import com.cymevia.sdk.server.APIResultCallback;
import com.cymevia.sdk.server.ResultData;

public class KPBannerView extends FrameLayout {
    public enum Position { CENTER, TOP_LEFT, TOP_CENTER, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_CENTER }

    private APIManager apiManager;
    private BannerAdCallback bannerAdCallback;
    private Position position = Position.CENTER;
    private boolean autoShow = true, hostLayout, loaded, shown;

    public KPBannerView(Context context) { super(context); }
    public KPBannerView(Context context, AttributeSet attrs) { super(context, attrs); }
    public KPBannerView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
    public KPBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) { super(context, attrs, defStyleAttr, defStyleRes); }

    public APIManager getApiManager() { return apiManager; }
    public void setApiManager(APIManager manager) { apiManager = manager; }
    public BannerAdCallback getBannerAdCallback() { return bannerAdCallback; }
    public void setBannerAdCallback(BannerAdCallback callback) { bannerAdCallback = callback; }
    public void setBannerPosition(Position position) { this.position = position; }
    public void setAutoShow(boolean autoShow) { this.autoShow = autoShow; }
    public void setLayoutWithoutShowing() { hostLayout = true; autoShow = false; }

    public void load() {
        apiManager.loadWaterfall(null, "banner", "false", new APIResultCallback<ContentData>() {
            @Override public void onServerResult(ResultData<?> result) {
                ContentData data = (ContentData) result.getData();
                if (data == null || data.size() == 0) {
                    if (bannerAdCallback != null) bannerAdCallback.onAdFailedToLoad(new KPError(KPError.NO_FILL, "No offers"));
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText(data.get(0).optString("title", "Ad"));
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(0, 90, 160));
                ad.setGravity(Gravity.CENTER);
                addView(ad);
                loaded = true;
                if (bannerAdCallback != null) bannerAdCallback.onAdLoaded();
                if (autoShow || (hostLayout && isAttachedToWindow())) show();
            }

            @Override public void onFailed(int responseCode) {
                if (bannerAdCallback != null) bannerAdCallback.onAdFailedToLoad(new KPError(KPError.NETWORK_ERROR, "Network error"));
            }
        });
    }

    public void show() {
        if (!loaded) {
            if (bannerAdCallback != null) bannerAdCallback.onAdFailedToShow(new KPError(KPError.SHOW_ERROR, "Show failed"));
            return;
        }
        setVisibility(VISIBLE);
        if (shown) return;
        shown = true;
        if (bannerAdCallback != null) { bannerAdCallback.onAdShown(); bannerAdCallback.onAdImpression(); }
    }

    public void close() {
        setVisibility(GONE);
        loaded = shown = false;
        if (bannerAdCallback != null) bannerAdCallback.onAdClosed();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (hostLayout && loaded) show();
    }
}
