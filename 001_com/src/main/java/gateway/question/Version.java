package gateway.question;

import gateway.question.random.RandomizationException;
import gateway.question.random.RandomizationVariables;

import java.io.Serializable;

/**
 * One randomized version of a question: the values its algorithm gave the variables, and the
 * question type's local key for the version. A version whose algorithm failed has no variables
 * and keeps the failure, which isComplete(Version) reports.
 */
public class Version implements Serializable {

    private static final long serialVersionUID = 1L;

    private final RandomizationVariables randomization;
    private String local;
    private final RandomizationException error;

    public Version(RandomizationVariables randomization, String local) {
        this(randomization, local, null);
    }

    Version(RandomizationVariables randomization, String local, RandomizationException error) {
        this.randomization = (randomization == null) ? new RandomizationVariables() : randomization;
        this.local = local;
        this.error = error;
    }

    public RandomizationVariables getRandomization() {
        return randomization;
    }

    public String getLocal() {
        return local;
    }

    void setLocal(String local) {
        this.local = local;
    }

    /**
     * @return the failure of the algorithm run that made this version, or null
     */
    public RandomizationException getError() {
        return error;
    }
}
