/*
 * Loads a native library once and then forwards processor brand, processor vendor, superuser and
 * ELF checksum queries to its native methods. init must succeed before the wrappers do anything:
 * until then the string wrappers return null and detectElfCRC returns 0.
 */
package com.calvotor.hardlight.security;

public class Security {
    private static final String libraryName = "sechelper";
    private static boolean isInitialized = false;

    public static boolean init() {
        // A call after a successful load returns true without loading again. A failed load leaves
        // the flag false, so a later call tries again.
        if (isInitialized) return true;
        try {
            System.loadLibrary(libraryName);
            isInitialized = true;
            return true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String detectProcessorBrand() {
        if (!isInitialized)
            return null;

        return detect_processor_brand();
    }

    public static String detectProcessorVendor() {
        if (!isInitialized)
            return null;

        return detect_processor_vendor();
    }

    public static String detectSuperuser() {
        if (!isInitialized)
            return null;

        return detect_superuser();
    }

    public static int detectElfCRC(String path) {
        if (isInitialized && path != null) {
            int value = detect_elf_crc(path);
            return value;
        }
        return 0;
    }

    public static native String detect_processor_brand();

    public static native String detect_processor_vendor();

    public static native String detect_superuser();

    public static native int detect_elf_crc(String path);
}
