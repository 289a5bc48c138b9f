package applets;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the applets, from the bundle applets.AppletMessages in the applet's locale.
 */
public class MessageUtilities {

	private static final String BUNDLE = "applets.AppletMessages";

	private MessageUtilities() {
	}

	/**
	 * @return the text under the key, or the key itself when the bundle has none
	 */
	public static String getMessage(Locale locale, String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
