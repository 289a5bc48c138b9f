package gateway;

import java.io.IOException;

/**
 * A course module manifest that cannot be read: the XML is malformed or lacks the module
 * element.
 */
public class DeploymentDescriptorException extends IOException {

    private static final long serialVersionUID = 1L;

    public DeploymentDescriptorException(String message) {
        super(message);
    }

    public DeploymentDescriptorException(String message, Throwable cause) {
        super(message, cause);
    }
}
