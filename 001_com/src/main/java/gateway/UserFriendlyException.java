package gateway;

public class UserFriendlyException {
}
