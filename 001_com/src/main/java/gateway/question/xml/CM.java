package gateway.question.xml;

import gateway.question.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * A content module of questions: the questions to be exported together, in order.
 */
public class CM {

    private final List<Question> questions = new ArrayList<Question>();

    public void add(Question qu) {
        questions.add(qu);
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
