package gateway;

/**
 * Base of the legacy handlers reserved to the super user, who is known by a password set for the
 * server.
 */
public abstract class SecureModule extends Gateway {

    /**
     * The Java system property that holds the super user's password.
     */
    public static final String SUPER_USER_PASSWORD = "superUserPassword";

    /**
     * @return the super user's password, from the Java system property superUserPassword, or null
     *         if none is set
     */
    public static String getSuperUserPassword() {
        return System.getProperty(SUPER_USER_PASSWORD);
    }
}
