/*
 * Turns a set of Mode values into one bit mask and answers whether a given mode is switched on.
 */
package com.solvefen.lib.propeller;

/* package */ final class PropellerSDKDebug {
    /* package */ enum Mode {
        NONE,
        ALL,
        DEFAULT,
        WEBVIEW_CONTENT,
        WEBVIEW_JAVASCRIPT,
        WEBVIEW_REMOTE,
        NOTIFICATIONS,
        ANALYTICS,
        MEMORY,
        DEEP_LINK;

        /**
         * NONE gives 0 and ALL sets every bit; the rest take bit ordinal-2, e.g. DEFAULT bit 0 (1)
         * and DEEP_LINK bit 7 (128), so NONE and ALL must stay first and reordering shifts every
         * bit.
         */
        public int mask() {
            return equals(NONE) ?
                    0 :
                    (equals(ALL) ?
                            -1 :
                            1 << (ordinal() - 2));
        }
    }

    private int mMask = 0;

    public PropellerSDKDebug(final Mode... modes) {
        if (modes != null) {
            for (final Mode mode : modes) {
                if (mode != null) {
                    mMask |= mode.mask();
                }
            }
        }
    }

    public boolean isEnabled(final Mode mode) {
        return mode != null &&
                (mMask & mode.mask()) != 0;
    }
}
