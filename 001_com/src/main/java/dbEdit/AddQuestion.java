package dbEdit;

import gateway.question.Question;

/**
 * The question types that can be added to a question bank.
 */
public class AddQuestion {

    /**
     * @return the descriptions of the known question modes, as stored with each question; a
     *         question whose description is not among them counts as "Other"
     */
    public static Object[] getListOfModeDescriptions() {
        return Question.getModeDescriptions();
    }
}
