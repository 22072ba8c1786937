// Stand-in for Meta Audience Network (an ad service, not served): an ad request's controller (an obfuscated internal): b() loads through a new adapter, e()
// shows, g() tells whether the ad is spent, a(true) ends it; f is the adapter, g_3 the request.
package com.facebook.ads.internal.b;

import android.content.Context;

import com.facebook.ads.CacheFlag;
import com.facebook.ads.internal.adapters.n;

import java.util.EnumSet;

public class d {
    private final Context context;
    public final a g_3;
    public n f;
    private com.facebook.ads.internal.adapters.f.Listener listener;
    private boolean destroyed, shown;

    public d(Context context, a request) {
        this.context = context;
        g_3 = request;
    }

    public void a(com.facebook.ads.internal.adapters.f.Listener listener) { this.listener = listener; }

    public void b(String bidPayload) {
        com.facebook.ads.internal.adapters.f adapter =
                (com.facebook.ads.internal.adapters.f) new com.facebook.ads.internal.adapters.d().a(g_3.placementType);
        f = adapter;
        shown = false;
        adapter.a(context, listener, g_3, null, EnumSet.of(CacheFlag.NONE));
    }

    public void e() {
        if (f == null || destroyed) return;
        shown = true;
        ((com.facebook.ads.internal.adapters.f) f).e();
    }

    public boolean g() { return destroyed || shown; }

    public void a(boolean destroy) {
        destroyed = destroy;
        f = null;
    }
}
