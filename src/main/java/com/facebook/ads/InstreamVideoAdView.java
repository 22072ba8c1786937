/*
 * Wraps an in-stream video ad placement in a RelativeLayout and exposes the load, show, save-state
 * and destroy calls of the Ad interface. Each public entry point logs through Logger and returns a
 * fixed fallback when DexBridge reports the com.facebook SDK disabled. Otherwise it runs a plain
 * helper between StartTimeStats startMeasure and stopMeasure. Loading goes through a controller d
 * built from the placement id and ad size, or, for an instance rebuilt from a saved Bundle,
 * through an adapter f fed the saved adapter bundle. Static access$ methods read and write the
 * private fields with the same guard and timing, and a caller must load before each show.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.internal.adapters.f;
import com.facebook.ads.internal.adapters.n;
import com.facebook.ads.internal.b.a;
import com.facebook.ads.internal.b.d;
import com.facebook.ads.internal.protocol.AdPlacementType;
import com.facebook.ads.internal.protocol.e;
import com.facebook.ads.internal.view.c.c;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.EnumSet;

/**
 * State is split between the controller, used for fresh loads, and the adapter, set only by a
 * restored load; show and save-state prefer the adapter when it is non-null.
 */
public class InstreamVideoAdView
        extends RelativeLayout
        implements Ad {

    /**
     * Non-null only after loadAdInternalBody has run with a saved bundle; destroyView resets it to
     * null.
     */
    @Nullable
    private f adapter;
    @Nullable
    private InstreamVideoAdListener adListener;
    /**
     * Gates showInternal; within this class it becomes true only through assignAdLoaded, and
     * showInternal and destroyView set it back to false, so each load allows one show.
     */
    private boolean adLoaded = false;
    @Nullable
    private c adViewContainer;
    private AdSize adSize;
    private Context context;
    /**
     * Replaced with a fresh instance in destroyView, so it stays non-null after construction
     * unless the constructor returned early on the SDK check.
     */
    private d controller;
    @Nullable
    private View overlayView;
    private String placementId;
    /**
     * Holds the bundle passed to the Bundle constructor; while non-null, every load takes the
     * restored-adapter path instead of the controller.
     */
    @Nullable
    private Bundle savedBundle;

    /**
     * Rebuilds a view from a bundle produced by getSaveInstanceState, which writes the
     * placementID, adSize and adapter keys read along this chain.
     */
    public InstreamVideoAdView(Context context, Bundle bundle) {
        this(context, bundle, StartTimeStats.getInstance());
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;-><init>(Landroid/content/Context;Landroid/os/Bundle;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;-><init>(Landroid/content/Context;Landroid/os/Bundle;)V");
    }

    private InstreamVideoAdView(Context context, Bundle bundle, StartTimeStats stats) {
        // Delegates to the public three-argument constructor, so that constructor's own logging
        // and stopMeasure also run before the bundle is kept.
        this(context, bundle.getString("placementID"), (AdSize) bundle.get("adSize"));
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;-><init>(Landroid/content/Context;Landroid/os/Bundle;)V");
        // When measurement is not started, the bundle is not kept and later loads go through the
        // controller instead.
        if (!DexBridge.startMeasureIfSDKEnabled("com.facebook|Lcom/facebook/ads/InstreamVideoAdView;-><init>(Landroid/content/Context;Landroid/os/Bundle;)V")) {
            return;
        }
        this.savedBundle = bundle;
    }

    /**
     * Public entry for a fresh placement; the private overload does the field setup and this one
     * ends the timing it started.
     */
    public InstreamVideoAdView(Context context, String placementId, AdSize adSize) {
        this(context, placementId, adSize, StartTimeStats.getInstance());
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/facebook/ads/AdSize;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/facebook/ads/AdSize;)V");
    }

    private InstreamVideoAdView(Context context, String placementId, AdSize adSize, StartTimeStats stats) {
        super(context);
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/facebook/ads/AdSize;)V");
        // Returning here leaves context, placementId, adSize and controller unset, so
        // checkAdInvalidated then reports true and destroyView skips its controller branch.
        if (!DexBridge.startMeasureIfSDKEnabled("com.facebook|Lcom/facebook/ads/InstreamVideoAdView;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/facebook/ads/AdSize;)V")) {
            return;
        }
        this.context = context;
        this.placementId = placementId;
        this.adSize = adSize;
        // createController also writes this.controller itself, so this assignment stores the same
        // instance a second time.
        this.controller = getController();
    }

    /**
     * Static setter for overlayView wrapped with the SDK check and timing; when the SDK is
     * disabled it leaves the field untouched and returns a new blank View on the SafeDK
     * application context.
     */
    static View access$7300(InstreamVideoAdView owner, View overlay) {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->a(Lcom/facebook/ads/InstreamVideoAdView;Landroid/view/View;)Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->a(Lcom/facebook/ads/InstreamVideoAdView;Landroid/view/View;)Landroid/view/View;");
        View result = assignOverlayView(owner, overlay);
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->a(Lcom/facebook/ads/InstreamVideoAdView;Landroid/view/View;)Landroid/view/View;");
        return result;
    }

    /**
     * Same wrapper pattern, returning null for the listener when the SDK is disabled, so a caller
     * must handle a null listener.
     */
    static InstreamVideoAdListener access$7400(InstreamVideoAdView owner) {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->a(Lcom/facebook/ads/InstreamVideoAdView;)Lcom/facebook/ads/InstreamVideoAdListener;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->a(Lcom/facebook/ads/InstreamVideoAdView;)Lcom/facebook/ads/InstreamVideoAdListener;");
        InstreamVideoAdListener result = adListenerOf(owner);
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->a(Lcom/facebook/ads/InstreamVideoAdView;)Lcom/facebook/ads/InstreamVideoAdListener;");
        return result;
    }

    /**
     * Setter for adViewContainer; the disabled path leaves the field unchanged and hands back a
     * DexBridge placeholder instead.
     */
    static c access$7500(InstreamVideoAdView owner, c container) {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->a(Lcom/facebook/ads/InstreamVideoAdView;Lcom/facebook/ads/internal/view/c/c;)Lcom/facebook/ads/internal/view/c/c;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return (c) DexBridge.generateEmptyObject("Lcom/facebook/ads/internal/view/c/c;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->a(Lcom/facebook/ads/InstreamVideoAdView;Lcom/facebook/ads/internal/view/c/c;)Lcom/facebook/ads/internal/view/c/c;");
        c result = assignAdViewContainer(owner, container);
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->a(Lcom/facebook/ads/InstreamVideoAdView;Lcom/facebook/ads/internal/view/c/c;)Lcom/facebook/ads/internal/view/c/c;");
        return result;
    }

    /**
     * Setter for adLoaded and the only path in this class that can set it to true; returns the
     * value written, or false without writing when disabled.
     */
    static boolean access$7600(InstreamVideoAdView owner, boolean loaded) {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->a(Lcom/facebook/ads/InstreamVideoAdView;Z)Z");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return false;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->a(Lcom/facebook/ads/InstreamVideoAdView;Z)Z");
        boolean result = assignAdLoaded(owner, loaded);
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->a(Lcom/facebook/ads/InstreamVideoAdView;Z)Z");
        return result;
    }

    /**
     * The remaining access$ methods are getters for controller, overlayView, context, placementId
     * and adViewContainer, each returning a DexBridge placeholder or a blank View when the SDK is
     * disabled.
     */
    static d access$7700(InstreamVideoAdView owner) {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->b(Lcom/facebook/ads/InstreamVideoAdView;)Lcom/facebook/ads/internal/b/d;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return (d) DexBridge.generateEmptyObject("Lcom/facebook/ads/internal/b/d;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->b(Lcom/facebook/ads/InstreamVideoAdView;)Lcom/facebook/ads/internal/b/d;");
        d result = controllerOf(owner);
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->b(Lcom/facebook/ads/InstreamVideoAdView;)Lcom/facebook/ads/internal/b/d;");
        return result;
    }

    static View access$7800(InstreamVideoAdView owner) {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->c(Lcom/facebook/ads/InstreamVideoAdView;)Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->c(Lcom/facebook/ads/InstreamVideoAdView;)Landroid/view/View;");
        View result = overlayViewOf(owner);
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->c(Lcom/facebook/ads/InstreamVideoAdView;)Landroid/view/View;");
        return result;
    }

    static Context access$7900(InstreamVideoAdView owner) {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->d(Lcom/facebook/ads/InstreamVideoAdView;)Landroid/content/Context;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return (Context) DexBridge.generateEmptyObject("Landroid/content/Context;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->d(Lcom/facebook/ads/InstreamVideoAdView;)Landroid/content/Context;");
        Context result = contextOf(owner);
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->d(Lcom/facebook/ads/InstreamVideoAdView;)Landroid/content/Context;");
        return result;
    }

    static String access$8000(InstreamVideoAdView owner) {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->e(Lcom/facebook/ads/InstreamVideoAdView;)Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->e(Lcom/facebook/ads/InstreamVideoAdView;)Ljava/lang/String;");
        String result = placementIdOf(owner);
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->e(Lcom/facebook/ads/InstreamVideoAdView;)Ljava/lang/String;");
        return result;
    }

    static c access$8100(InstreamVideoAdView owner) {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->f(Lcom/facebook/ads/InstreamVideoAdView;)Lcom/facebook/ads/internal/view/c/c;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return (c) DexBridge.generateEmptyObject("Lcom/facebook/ads/internal/view/c/c;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->f(Lcom/facebook/ads/InstreamVideoAdView;)Lcom/facebook/ads/internal/view/c/c;");
        c result = adViewContainerOf(owner);
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->f(Lcom/facebook/ads/InstreamVideoAdView;)Lcom/facebook/ads/internal/view/c/c;");
        return result;
    }

    /**
     * EnumSet.of throws NullPointerException on a null element, so a null value yields a DexBridge
     * placeholder; a non-null value gives a one-element set, as with CacheFlag.NONE in
     * loadAdInternalBody.
     */
    public static EnumSet enumSetOf(Enum value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Ljava/util/EnumSet;->of(Ljava/lang/Enum;)Ljava/util/EnumSet;");
        if (value == null) {
            return (EnumSet) DexBridge.generateEmptyObject("Ljava/util/EnumSet;");
        }
        return EnumSet.of(value);
    }

    /**
     * Returns the value written, mirroring a Java assignment expression, so the access$ wrapper
     * can pass it back; the other assign helpers follow the same rule.
     */
    static c assignAdViewContainer(InstreamVideoAdView owner, c container) {
        owner.adViewContainer = container;
        return container;
    }

    static InstreamVideoAdListener adListenerOf(InstreamVideoAdView owner) {
        return owner.adListener;
    }

    static boolean assignAdLoaded(InstreamVideoAdView owner, boolean loaded) {
        owner.adLoaded = loaded;
        return loaded;
    }

    static View assignOverlayView(InstreamVideoAdView owner, View overlay) {
        owner.overlayView = overlay;
        return overlay;
    }

    static d controllerOf(InstreamVideoAdView owner) {
        return owner.controller;
    }

    static View overlayViewOf(InstreamVideoAdView owner) {
        return owner.overlayView;
    }

    static Context contextOf(InstreamVideoAdView owner) {
        return owner.context;
    }

    static String placementIdOf(InstreamVideoAdView owner) {
        return owner.placementId;
    }

    static c adViewContainerOf(InstreamVideoAdView owner) {
        return owner.adViewContainer;
    }

    /**
     * Tears down in two independent steps: the container with its overlay entry, then the
     * controller state. Example: after a load and a show, calling this leaves adapter null,
     * adLoaded false, no child views, and a newly built controller, so loadAd can be called again
     * on the same view.
     */
    public void destroyView() {
        // The container is released only when it exists and r.a.b accepts the context; otherwise
        // this whole step is skipped.
        if ((this.adViewContainer != null) && (com.facebook.ads.internal.r.a.b(this.context))) {
            this.adViewContainer.b();
            if (this.overlayView != null) {
                // The overlay entry is removed only after adViewContainer.b() has run and only
                // when overlayView is set.
                this.overlayView.getOverlay().remove(this.adViewContainer);
            }
        }
        if (this.controller != null) {
            // a(true) is called on the old controller before its reference is replaced.
            this.controller.a(true);
            this.controller = null;
            // A new controller with the same placement id, size and listener is created so this
            // view can load again without being rebuilt.
            this.controller = getController();
            this.adapter = null;
            this.adLoaded = false;
            // Clears any child views; this runs only when a controller existed.
            removeAllViews();
        }
    }

    /**
     * Guarded factory for the controller; when disabled, the placeholder it returns is not wired
     * to any listener.
     */
    private d getController() {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->getController()Lcom/facebook/ads/internal/b/d;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return (d) DexBridge.generateEmptyObject("Lcom/facebook/ads/internal/b/d;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->getController()Lcom/facebook/ads/internal/b/d;");
        d result = createController();
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->getController()Lcom/facebook/ads/internal/b/d;");
        return result;
    }

    /**
     * Shared load path for loadAd, which passes a null payload, and loadAdFromBid; the disabled
     * check returns before any load starts.
     */
    private void loadAdInternal(String bidPayload) {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->a(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->a(Ljava/lang/String;)V");
        loadAdInternalBody(bidPayload);
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->a(Ljava/lang/String;)V");
    }

    /**
     * bidPayload is ignored on the restored path, and savedBundle is not cleared here, so
     * reloading such an instance repeats the adapter load with the same saved bundle.
     */
    private void loadAdInternalBody(String bidPayload) {
        // A restored instance state reloads the ad through its saved adapter bundle.
        if (this.savedBundle != null) {
            this.adapter = ((f) new com.facebook.ads.internal.adapters.d().a(AdPlacementType.INSTREAM));
            // The adapter gets InstreamVideoAdView$2 as its callback, the controller's g_3 field,
            // the saved adapter sub-bundle and a CacheFlag set holding only NONE; reading
            // this.controller means a controller must exist at this point.
            this.adapter.a(getContext(), new InstreamVideoAdView$2(this), this.controller.g_3, this.savedBundle.getBundle("adapter"), enumSetOf(CacheFlag.NONE));
            return;
        }
        // Fresh path: the controller receives the payload unchanged, which is null when reached
        // through loadAd.
        this.controller.b(bidPayload);
    }

    /**
     * Builds the request config and controller, stores it in this.controller and registers
     * InstreamVideoAdView$1 as its listener before returning it.
     */
    private d createController() {
        // adSize must be non-null here because toInternalAdSize is called on it.
        a requestConfig = new a(this.placementId, e.n, AdPlacementType.INSTREAM, this.adSize.toInternalAdSize(), 1);
        this.controller = new d(getContext(), requestConfig);
        this.controller.a(new InstreamVideoAdView$1(this));
        return this.controller;
    }

    @Override
    public void destroy() {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->destroy()V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->destroy()V");
        destroyView();
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->destroy()V");
    }

    @Override
    public String getPlacementId() {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->getPlacementId()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->getPlacementId()Ljava/lang/String;");
        String result = readPlacementId();
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->getPlacementId()Ljava/lang/String;");
        return result;
    }

    public Bundle getSaveInstanceState() {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->getSaveInstanceState()Landroid/os/Bundle;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->getSaveInstanceState()Landroid/os/Bundle;");
        Bundle result = buildSaveInstanceState();
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->getSaveInstanceState()Landroid/os/Bundle;");
        return result;
    }

    @Override
    public boolean isAdInvalidated() {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->isAdInvalidated()Z");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return false;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->isAdInvalidated()Z");
        boolean result = checkAdInvalidated();
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->isAdInvalidated()Z");
        return result;
    }

    public boolean isAdLoaded() {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->isAdLoaded()Z");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return false;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->isAdLoaded()Z");
        boolean result = checkAdLoaded();
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->isAdLoaded()Z");
        return result;
    }

    @Override
    public void loadAd() {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->loadAd()V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->loadAd()V");
        loadAdWithoutBid();
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->loadAd()V");
    }

    @Override
    public void loadAdFromBid(String bidPayload) {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->loadAdFromBid(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->loadAdFromBid(Ljava/lang/String;)V");
        loadAdFromBidInternal(bidPayload);
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->loadAdFromBid(Ljava/lang/String;)V");
    }

    /**
     * With the SDK disabled the view measures as zero by zero, so it takes no layout space;
     * otherwise RelativeLayout measures normally.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public String readPlacementId() {
        return this.placementId;
    }

    /**
     * Returns null when there is nothing to save: no adapter and no controller.f, or a source
     * whose g() yields null. Example: after a fresh load the controller's f is used; after a
     * restored load the adapter wins.
     */
    public Bundle buildSaveInstanceState() {
        n activeAdapter;
        if (this.adapter != null) {
            activeAdapter = this.adapter;
        } else {
            // controller.f is cast to n, while this.adapter of type f is assigned to n directly,
            // so both sources share the n API whose g() supplies the bundle.
            activeAdapter = (n) this.controller.f;
        }
        if (activeAdapter == null) {
            return null;
        }
        Bundle adapterBundle = activeAdapter.g();
        if (adapterBundle == null) {
            return null;
        }
        // Keys match those the Bundle constructor reads, so passing this bundle back to it
        // restores placement, size and adapter state.
        Bundle state = new Bundle();
        state.putBundle("adapter", adapterBundle);
        state.putString("placementID", this.placementId);
        state.putSerializable("adSize", this.adSize);
        return state;
    }

    /**
     * Reports invalidated when there is no controller at all, else defers to controller.g(); the
     * adapter is not consulted.
     */
    public boolean checkAdInvalidated() {
        return this.controller == null || this.controller.g();
    }

    /**
     * Plain read of adLoaded without the SDK guard; isAdLoaded adds the guard and timing.
     */
    public boolean checkAdLoaded() {
        return this.adLoaded;
    }

    public void loadAdFromBidInternal(String bidPayload) {
        loadAdInternal(bidPayload);
    }

    /**
     * Passes null as the payload, which reaches controller.b unchanged on the fresh path.
     */
    public void loadAdWithoutBid() {
        loadAdInternal(null);
    }

    /**
     * Stores the listener without a null check; a null listener silences the error callback in
     * showInternal.
     */
    public void applyAdListener(InstreamVideoAdListener listener) {
        this.adListener = listener;
    }

    /**
     * Succeeds once per load: it needs adLoaded plus a controller or adapter, plays through the
     * adapter when one exists, else the controller, then clears adLoaded. Example: load, then show
     * returns true; a second show returns false and, if a listener is set, reports
     * SHOW_CALLED_BEFORE_LOAD_ERROR.
     */
    public boolean showInternal() {
        if (this.adLoaded && (this.controller != null || this.adapter != null)) {
            if (this.adapter != null) {
                this.adapter.e();
            } else {
                this.controller.e();
            }
            // Clearing the flag here makes a repeated show fail until another load sets it again.
            this.adLoaded = false;
            return true;
        }
        // Failure reaches the listener only when one is set; otherwise the false return is the
        // sole signal.
        if (this.adListener != null) {
            this.adListener.onError(this, AdError.SHOW_CALLED_BEFORE_LOAD_ERROR);
        }
        return false;
    }

    public void setAdListener(InstreamVideoAdListener listener) {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->setAdListener(Lcom/facebook/ads/InstreamVideoAdListener;)V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->setAdListener(Lcom/facebook/ads/InstreamVideoAdListener;)V");
        applyAdListener(listener);
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->setAdListener(Lcom/facebook/ads/InstreamVideoAdListener;)V");
    }

    /**
     * Returns false both when the SDK is disabled and when showInternal refuses, so a caller
     * cannot tell the two cases apart.
     */
    public boolean show() {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/ads/InstreamVideoAdView;->show()Z");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return false;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/ads/InstreamVideoAdView;->show()Z");
        boolean result = showInternal();
        stats.stopMeasure("Lcom/facebook/ads/InstreamVideoAdView;->show()Z");
        return result;
    }

}
