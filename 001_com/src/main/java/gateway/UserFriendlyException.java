package gateway;

/**
 * An error whose message is meant to be shown to the user as it is (it may hold HTML).
 */
public class UserFriendlyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UserFriendlyException(String message) {
        super(message);
    }
}
