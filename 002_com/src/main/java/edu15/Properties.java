package edu15;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The system settings. They are read once, when the class is loaded, from the plain key=value
 * file <code>edu15/mapleta.properties</code> that ships in the web app's classes; a Java system
 * property of the same name (for example <code>-DMAPLE_PATH=/opt/engine/bin/maple</code>)
 * overrides the file. A key missing from both keeps the default given here.
 */
public class Properties {

    private static final Log log = LogFactory.getLog(Properties.class);

    /**
     * The settings file, looked up on the class path.
     */
    public static final String SETTINGS_FILE = "edu15/mapleta.properties";

    /**
     * Which score of an assignment is exported or pushed: the one of the record at hand, the
     * best one, or the average.
     */
    public static enum GradeExport { LAST, BEST, AVERAGE };

    private static java.util.Properties settings = load();

    // the math engine and its pool
    public static String MAPLE_PATH = getString("MAPLE_PATH", "maple");
    public static int MAPLE_CPU_LIMIT = getInt("MAPLE_CPU_LIMIT", 60);
    public static int MAPLE_TIME_LIMIT = getInt("MAPLE_TIME_LIMIT", 30);
    public static int MAPLE_MAX_RESTARTS = getInt("MAPLE_MAX_RESTARTS", 5);
    public static long MAPLE_RETRY_DELAY = getLong("MAPLE_RETRY_DELAY", 100);
    public static int MAPLE_MIN_SERVERS = getInt("MAPLE_MIN_SERVERS", 1);
    public static int MAPLE_MAX_SERVERS = getInt("MAPLE_MAX_SERVERS", 4);
    public static int MAPLE_PLOT_WIDTH = getInt("MAPLE_PLOT_WIDTH", 320);
    public static int MAPLE_PLOT_HEIGHT = getInt("MAPLE_PLOT_HEIGHT", 240);

    // folder of the cached plot and MathML images (blank: mapleta-images in the temporary folder)
    public static String IMAGE_CACHE_DIR = getString("IMAGE_CACHE_DIR", "");

    // the remote engine (MapleNet)
    public static boolean USE_MAPLENET_SERVER = getBoolean("USE_MAPLENET_SERVER", false);
    public static String MAPLENET_SERVER = getString("MAPLENET_SERVER", "localhost");
    public static int MAPLENET_PORT = getInt("MAPLENET_PORT", 7070);
    public static String MAPLENET_USER = getString("MAPLENET_USER", "");
    public static String MAPLENET_PASSWORD = getString("MAPLENET_PASSWORD", "");

    // background monitors, in milliseconds
    public static long QUESTION_CACHE_SLEEP = getLong("QUESTION_CACHE_SLEEP", 300000);
    public static long QUESTION_CACHE_EXPIRY = getLong("QUESTION_CACHE_EXPIRY", 1800000);
    public static long USAGE_LOG_SLEEP = getLong("USAGE_LOG_SLEEP", 3600000);

    // web application
    public static String SYSTEM_TITLE = getString("SYSTEM_TITLE", "Online Testing");
    public static long MAX_UPLOAD_SIZE = getLong("MAX_UPLOAD_SIZE", 102400);
    public static boolean REQUIRE_USER_VALIDATION = getBoolean("REQUIRE_USER_VALIDATION", false);
    public static GradeExport GRADE_EXPORT_TYPE = getGradeExport("GRADE_EXPORT_TYPE", GradeExport.LAST);

    // web services
    public static String WS_PASSWORD = getString("WS_PASSWORD", "");
    public static boolean WS_PASSIVE_ALLOWED = getBoolean("WS_PASSIVE_ALLOWED", false);
    public static boolean WS_ACTIVE_ALLOWED = getBoolean("WS_ACTIVE_ALLOWED", false);
    public static boolean WS_PUSH_GRADE_ALLOWED = getBoolean("WS_PUSH_GRADE_ALLOWED", false);
    public static boolean WS_PUSH_GRADELIST_ALLOWED = getBoolean("WS_PUSH_GRADELIST_ALLOWED", false);
    public static int WS_SERVER_TYPE = getInt("WS_SERVER_TYPE", 0);
    // address of the partner's site; relative grade URIs are taken relative to it
    public static String WS_SERVER_URL = getString("WS_SERVER_URL", "");
    public static String WS_GRADE_URI = getString("WS_GRADE_URI", "");
    public static String WS_GRADELIST_URI = getString("WS_GRADELIST_URI", "");
    public static boolean WS_EMAIL_ON_ERROR = getBoolean("WS_EMAIL_ON_ERROR", false);
    public static String WS_EMAILS = getString("WS_EMAILS", "");
    public static String WS_EMAILS_CC = getString("WS_EMAILS_CC", "");
    public static String WS_EMAILS_BCC = getString("WS_EMAILS_BCC", "");

    // Blackboard
    public static String BB_SERVER = getString("BB_SERVER", "");
    public static String BB_TO_EDU_PASSWORD = getString("BB_TO_EDU_PASSWORD", "");

    // question repository
    private static String CREATE_TOP_SCHOOL_UID = getString("CREATE_TOP_SCHOOL_UID", "");

    /**
     * @return true if the value of a setting is given, that is neither null nor blank
     */
    public static boolean isPropertySet(String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * @return the uid of the school under which new top-level schools are created, or null if
     *         none is set
     */
    public static String getCreateTopSchoolUid() {
        return isPropertySet(CREATE_TOP_SCHOOL_UID) ? CREATE_TOP_SCHOOL_UID : null;
    }

    private static java.util.Properties load() {
        java.util.Properties p = new java.util.Properties();
        InputStream in = Properties.class.getClassLoader().getResourceAsStream(SETTINGS_FILE);
        if (in == null) {
            log.warn("Settings file " + SETTINGS_FILE + " not found; using the defaults.");
            return p;
        }
        try {
            p.load(in);
        } catch (IOException e) {
            log.error("Cannot read settings file " + SETTINGS_FILE, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return p;
    }

    private static String getString(String key, String def) {
        String value = System.getProperty(key);
        if (value == null) {
            value = settings.getProperty(key);
        }
        return (value == null) ? def : value.trim();
    }

    private static int getInt(String key, int def) {
        return (int) getLong(key, def);
    }

    private static long getLong(String key, long def) {
        String value = getString(key, null);
        if (value == null || value.length() == 0) {
            return def;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            log.error("Setting " + key + " is not a number: " + value);
            return def;
        }
    }

    private static boolean getBoolean(String key, boolean def) {
        String value = getString(key, null);
        if (value == null || value.length() == 0) {
            return def;
        }
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1");
    }

    private static GradeExport getGradeExport(String key, GradeExport def) {
        String value = getString(key, null);
        if (value == null || value.length() == 0) {
            return def;
        }
        try {
            return GradeExport.valueOf(value.toUpperCase());
        } catch (IllegalArgumentException e) {
            log.error("Setting " + key + " is not one of LAST, BEST, AVERAGE: " + value);
            return def;
        }
    }

    private Properties() {
    }
}
