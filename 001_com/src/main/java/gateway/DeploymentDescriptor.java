package gateway;

public class DeploymentDescriptor {
}
