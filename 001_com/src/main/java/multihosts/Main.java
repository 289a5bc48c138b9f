package multihosts;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tells the servers that share the records of this one about changes to classes and to the system
 * configuration, so that they reload them. This installation runs on one host, so there is no
 * other server to tell: the notices stay local and are only logged.
 */
public class Main {

    private static final Log log = LogFactory.getLog(Main.class);

    /**
     * A class's configuration (assignments, modules, settings) has changed.
     */
    public static void notifyClassChanged(String className) {
        if (log.isDebugEnabled()) {
            log.debug("Class changed: " + className);
        }
    }

    /**
     * The system configuration (the set of classes) has changed.
     */
    public static void notifySystemConfChanged() {
        if (log.isDebugEnabled()) {
            log.debug("System configuration changed");
        }
    }
}
