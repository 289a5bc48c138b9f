package gateway;

public class AnswerSheet {
}
