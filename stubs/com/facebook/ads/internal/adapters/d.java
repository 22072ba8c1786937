// Stand-in for Meta Audience Network (an ad service, not served): its adapter factory (an obfuscated internal).
package com.facebook.ads.internal.adapters;

import com.facebook.ads.internal.protocol.AdPlacementType;

public class d {
    public Object a(AdPlacementType type) { return type == AdPlacementType.INSTREAM ? new f() : null; }
}
