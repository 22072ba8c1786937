/*
 * Keeps in-memory cooldown windows keyed by a type string, each a start and end time in epoch
 * milliseconds; start opens or replaces one, hasExpired tests the clock against it, getEndDate
 * reads its end and clear drops it.
 */
package com.solvefen.lib.propeller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/* package */ class PropellerSDKCooldownManager {
    private static PropellerSDKCooldownManager mInstance = null;

    private Map<String, Pair<Long, Long>> mCache;

    private PropellerSDKCooldownManager() {
        mCache = new HashMap<String, Pair<Long, Long>>();
    }

    public static PropellerSDKCooldownManager instance() {
        if (mInstance == null) {
            mInstance = new PropellerSDKCooldownManager();
        }
        return mInstance;
    }

    public boolean hasExpired(final String type) {
        boolean expired = true;
        if (!TextUtils.isEmpty(type)) {
            final Pair<Long, Long> frame = mCache.get(type);
            if (frame != null) {
                final long currentTime = System.currentTimeMillis();
                // Not expired only when start <= now <= end; e.g. start(ctx, "sync", 180000) at
                // now 1000 stores (1000, 181000), so now 100000 is inside and 181001 is expired.
                // The end >= start check makes a window whose end overflowed past Long.MAX_VALUE
                // count as expired.
                if (currentTime >= frame.first && currentTime <= frame.second && frame.second >= frame.first) {
                    expired = false;
                }
            }
        }
        return expired;
    }

    public void start(final Context context, final String type, final long duration) {
        // The duration is added straight to currentTimeMillis, so it is in milliseconds; a
        // negative one is ignored and any earlier window stays.
        if (context != null && !TextUtils.isEmpty(type) && duration >= 0) {
            final long timeNow = System.currentTimeMillis();
            final long timeThen = timeNow + duration;
            mCache.put(type, new Pair<Long, Long>(timeNow, timeThen));
        }
    }

    public long getEndDate(final String type) {
        long time = 0;
        if (!TextUtils.isEmpty(type)) {
            final Pair<Long, Long> frame = mCache.get(type);
            if (frame != null) {
                time = frame.second;
            }
        }
        // Returns 0 when the type is empty or has no window.
        return time;
    }

    public void clear(final String type) {
        mCache.remove(type);
    }
}
