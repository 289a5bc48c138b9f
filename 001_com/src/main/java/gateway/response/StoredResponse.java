package gateway.response;

public class StoredResponse {
}
