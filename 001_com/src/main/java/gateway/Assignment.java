package gateway;

public class Assignment {
}
