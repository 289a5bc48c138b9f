package adminapps;

/**
 * Guards classes while an integrity check or repair of their records runs; a locked class must
 * not be changed. This server runs no such check, so no class is ever locked.
 */
public class IntegrityManager {

    /**
     * @return true if an integrity check or repair holds the class; always false here
     */
    public static boolean isClassLocked(String className) {
        return false;
    }
}
