// Stand-in for Meta Audience Network (an ad service, not served): an ad request's settings (an obfuscated internal).
package com.facebook.ads.internal.b;

import com.facebook.ads.internal.protocol.AdPlacementType;
import com.facebook.ads.internal.protocol.e;

public class a {
    public final String placementId;
    public final e template;
    public final AdPlacementType placementType;
    public final int[] size;
    public final int count;

    public a(String placementId, e template, AdPlacementType placementType, int[] size, int count) {
        this.placementId = placementId;
        this.template = template;
        this.placementType = placementType;
        this.size = size;
        this.count = count;
    }
}
