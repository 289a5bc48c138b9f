package gateway;

public class Student {
}
