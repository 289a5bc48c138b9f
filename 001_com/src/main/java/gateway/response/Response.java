package gateway.response;

public class Response {
}
