package gateway;

import java.io.IOException;

public class DeploymentDescriptorException extends IOException {
}
