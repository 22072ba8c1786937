package com.calvotor.hlsdk.metrics.internal;

/**
 *
 * A listing of all the internal bit flags used by the metrics component.
 * Use bitwise & operator to check if an individual flag is enabled OR use the
 * bitwise | operator to specify multiple flags.
 */
public class Flags {
    /**
     * Values are single bits, so they can be combined with | and tested with &. Each new flag
     * needs a bit not used below, and bit 0x4 is also read directly by Handler.
     */
    public final class Internal {

        /* Whether to explicitly send metrics data synchronously (i.e. hold the main thread) when
        * queuing data to be sent. */
        public static final int SEND_DATA_SYNCHRONOUSLY = 0x8000;

        /* Whether to remove the additional log file in the storage to use the default
        * logging file */
        public static final int DELETE_ADDITIONAL_LOG_FILE = 0x4000;

        /* Whether to create an additional log file in the storage */
        public static final int CREATE_ADDITIONAL_LOG_FILE = 0x20000;

        /* Whether to completely ignore disk cached events */
        public static final int IGNORE_CACHED_EVENTS = 0x2000;

        /* Disable automatic flushing of logs at the end of the session */
        public static final int DISABLE_AUTOMATIC_FLUSHING = 0x0400;

        /* Disable the ping */
        public static final int DISABLE_PING = 0x0800;

        /* Use an invalid stream name (test only) */
        public static final int USE_INVALID_STREAM = 0x1000;

        /* Use legacy servers */
        public static final int USE_LEGACY_SERVERS = 0x40000;

        /* Use a private server */
        public static final int USE_PRIVATE_SERVER = 0x80000;

        /* Disable the internal logging of events */
        public static final int DISABLE_INTERNAL_EVENTS = 0x10000;
    }
}
