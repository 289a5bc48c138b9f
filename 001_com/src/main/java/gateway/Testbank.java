package gateway;

public class Testbank {
}
