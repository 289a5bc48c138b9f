package gateway.response;

import gateway.AnswerSheet;
import gateway.Student;

import java.io.Serializable;

/**
 * A student's response to one question of an answer sheet.
 */
public abstract class Response implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The passing grade of a question when the sheet gives none: full marks.
     */
    private static final double FULL_MARKS = 1.0;

    /**
     * The student who responded; not kept when the response is stored.
     */
    private transient Student student;

    protected Response(Student student) {
        this.student = student;
    }

    /**
     * @return the student who gave the response, or null
     */
    public Student getStudent() {
        return student;
    }

    /**
     * The grade, from 0 to 1, at which the question at the given position of the student's active
     * answer sheet counts as passed; full marks when there is no such question.
     */
    public double getPassingScore(int questionIndex) {
        if (student == null || student.getActive() == null) {
            return FULL_MARKS;
        }
        AnswerSheet sheet = student.getActive().getAnswerSheet();
        if (sheet == null || questionIndex < 0 || questionIndex >= sheet.getSize()) {
            return FULL_MARKS;
        }
        return sheet.getPassingScore(questionIndex);
    }
}
