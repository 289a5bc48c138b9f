package com.tallezo.mapleta.application;

import com.tallezo.mapleta.configuration.MapleTASystemConfiguration;
import com.tallezo.mapleta.utilities.web.filter.UTF8Filter;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Holds string keys for forwards, request and context attributes, plus static access to the system
 * configuration; every member is static.
 */
public final class Constants {

	// Default suffix for any empty email address.
	public static String EMPTY_EMAIL_SUFFIX = "@empty.email";

	// Default suffix for any empty student ID.
	public static String EMPTY_STUDENTID_SUFFIX = "@empty.studentid";

	/**
	 * All five bundle paths name the same bundle. These fields are not final, so other code can
	 * reassign them at run time.
	 */
	public static String MODULES_RESOURCE_BUNDLE_PATH = "com.tallezo.mapleta.application.ApplicationResources";
	public static String QBEDITOR_RESOURCE_BUNDLE_PATH = "com.tallezo.mapleta.application.ApplicationResources";
	public static String CLASSADMIN_RESOURCE_BUNDLE_PATH = "com.tallezo.mapleta.application.ApplicationResources";
	public static String ROSTERADMIN_RESOURCE_BUNDLE_PATH = "com.tallezo.mapleta.application.ApplicationResources";
	public static String GRADEBOOK_RESOURCE_BUNDLE_PATH = "com.tallezo.mapleta.application.ApplicationResources";

    private static Properties properties = null;

	// stuff for the context in the request
        public static final String USER_CONTEXT = "context";

	// Context Attributes
	public static final String CLICKABLE_IMAGE_RESPONSE = "clickable.image.response";

	// Clickable Image String Constants
	public static final String CLICKABLE_IMAGE_ID = "id";

	// Forwards
	public static final String SUCCESS = "success";
	public static final String FAILURE = "failure";
	public static final String CANCEL = "cancel";
	public static final String DOWNLOAD = "download";
	public static final String QB_VALIDATE = "validate";
	public static final String QB_INSTALL = "install";
	public static final String MODULE_SAVE = "save.module";
	public static final String BAD_REQUEST = "badRequest";
	public static final String HOME = "systemHome";
	public static final String CLOSE_SESSION = "closeSession";
	
	/**
	   this attribute specifies the forward to be used for the system converter page.
    */
	public static final String SYSTEM_CONVERTER = "systemConverter";
	public static final String TA_REDIRECT_HANDLER = "modules/ForwardHandlerAction";

        public static final String REDIRECT = "redirect";

        // Keys to pass into Request attributes
        public static final String TA_RESOURCE = "TA.resource";
        public static final String TA_AUTHORIZED = "TA.authorized";

	// Keys to pass into context
	public static final String REDIRECT_URI = "redirect.uri";
        public static final String ERROR_MSG = "error.msg";
	
	// Error strings
	public static final String ERROR_MULTIPLE_CLASSNAMES_SPECIFIED = "error.multiple.classnames";

	// Key for the default home path
	public static final String GATEWAY_HOME = "gatewayHomePath";

        /**
         * Created and initialized once when the class loads, before any getter can run; if
         * initialization throws, the class fails to load and no getter is reachable.
         */
        private static MapleTASystemConfiguration systemConfiguration = new MapleTASystemConfiguration();
	
	static {
	    /* ensure the MapleTASystemConfiguration class has loaded everything properly */
	    systemConfiguration.initialize();
	}

	/**
	 * This convenience method will return an existing property or a default value, if the property cannot be found.
     *
	 * @param key
	 *          the key for the system property
	 * @param defaultValue
	 *          a default value to return, if the property cannot be found
     *
	 * @return the property by the given key or the default value, if the property cannot be found
	 */
	public static String getProperty(String key, String defaultValue) {
		// Only null falls back to the default; any non-null value from the configuration is
		// returned unchanged.
		String property = getProperty(key);
		if (property == null)
			property = defaultValue;

		return property;
	}

	/**
	 * This convenience method will return an existing property from the system properties.
     *
	 * @param key
	 *          the key for the system property
     *
	 * @return the property by the given key or null, if the property cannot be found
	 */
	public static String getProperty(String key) {
		// Any exception, checked or not, is rethrown unchecked with the key in the message, so
		// callers need no throws clause.
		try {
		    return systemConfiguration.getProperty(key);
		}
		catch(Exception e) {
		    throw new RuntimeException("An unexpected error has occurred while attempting to retrieve the system property '" + key + "'.", e);
		}
	}

	public static Map<Object, Object> getProperties() {
		try {
			return systemConfiguration.getProperties();
		}
		catch(Exception e) {
		    throw new RuntimeException("An unexpected error has occurred while attempting to load the system properties.", e);
		}	    
	}

    /**
     * This is the locale for the server side resource bundle/properties files for translations.
     * @return the application locale of the client
     */
	public static Locale getAppResourceLocale() {
		// Resolved through the client locales held by UTF8Filter, not the JVM default locale.
		return UTF8Filter.clientLocales().getAppLocale();
	}
	
	/**
	 * This is a best estimate locale for the page to be used by the crumb filter.
	 * @return the crumb locale as a string
	 */
	public static String getCrumbLocale() {
		// Returns the string form of the crumb locale; a null crumb locale throws
		// NullPointerException here instead of returning null.
		return UTF8Filter.clientLocales().getCrumbLocale().toString();
	}
}
