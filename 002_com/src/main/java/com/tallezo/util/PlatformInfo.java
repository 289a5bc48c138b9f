package com.tallezo.util;

import java.io.File;

/**
 * Facts about the machine the program runs on.
 */
public final class PlatformInfo {

    /**
     * @return the user's home folder, ending in a file separator, so a file name can be appended
     */
    public static String getUserPath() {
        String home = System.getProperty("user.home", "");
        return home.endsWith(File.separator) ? home : home + File.separator;
    }

    private PlatformInfo() {
    }
}
