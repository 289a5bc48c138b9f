/*
 * Holds build information as compile-time static constants: a change number, a build label,
 * version strings and feature flags, all of which are false here.
 */
package com.tallezo.client;

public class BuildConstants {
    public static final int CHANGE_NUMBER = 9999999;
    public static final String DATE = "November 2 2007";
    public static final boolean DEBUG = false;
    public static final boolean JAPANESE = false;
    public static final boolean TRIAL = false;
    public static final String MAPLE_VERSION = "11.0";
    public static final String MAPLE_MAJOR_VERSION = "11";
    public static final String MAPLE_MINOR_VERSION = "0";
    public static final boolean ACTIVATION = false;
    public static final boolean DOTMPARSE = false;
}
