/*
 * Groups internal bit-flag constants in a nested class, each a distinct power of two, so callers
 * can OR them into one int and test each one with a mask.
 */
package com.calvotor.hlsdk.receipts.internal;

public class Flags
{
    public final class Internal
    {
        public static final int DELETE_ADDITIONAL_LOG_FILE = 0x0400;
        public static final int CREATE_ADDITIONAL_LOG_FILE = 0x0800;
        public static final int SEND_DATA_SYNCHRONOUSLY = 0x1000;
        public static final int USE_INVALID_SERVER = 0x2000;
        public static final int USE_LOCAL_SERVER = 0x4000;
        /**
         * The values are not in ascending order here: DISABLE_PRODUCT_CHECK (0x8000) sits below
         * this one (0x10000).
         */
        public static final int DISABLE_BUNDLE_CHECK = 0x10000;
        public static final int DISABLE_PRODUCT_CHECK = 0x8000;
        public static final int DISABLE_TRANSACTION_CHECK = 0x20000;
        public static final int DISABLE_DUPLICATE_CHECK = 0x40000;
        public static final int RETURN_MODIFIED_ORDER_ID = 0x80000;
    }
}
