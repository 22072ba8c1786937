// Stand-in for Meta Audience Network (an ad service, not served): banner sizes.
package com.facebook.ads;

public class AdSize implements java.io.Serializable {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(-1, 90);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(300, 250);
    private final int width, height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The size as the SDK's requests carry it: {width, height}. */
    public int[] toInternalAdSize() { return new int[] {width, height}; }
}
