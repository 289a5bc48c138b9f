package gateway;

public class Grade {
}
