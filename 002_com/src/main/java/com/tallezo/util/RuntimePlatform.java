package com.tallezo.util;

/**
 * Tells which kind of operating system the program runs on, from the os.name system property.
 */
public final class RuntimePlatform {

    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

    /**
     * @return true on Windows
     */
    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    /**
     * @return true on Mac OS
     */
    public static boolean isMac() {
        return OS_NAME.startsWith("mac");
    }

    /**
     * @return true on any other system (Linux, the BSDs, Solaris, ...)
     */
    public static boolean isUnix() {
        return !isWindows() && !isMac();
    }

    private RuntimePlatform() {
    }
}
