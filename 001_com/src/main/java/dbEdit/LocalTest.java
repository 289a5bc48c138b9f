package dbEdit;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.Test;
import gateway.Testbank;
import gateway.Topic;
import gateway.question.Question;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A question bank uploaded into the question-bank editor and held in the session
 * ("question.bank") until it is installed or exported. It knows the Testbank it came as, whether
 * it changed since it was last saved, and can check its questions in the background.
 */
public class LocalTest extends Test {

    private static final long serialVersionUID = 1L;

    private Testbank testbank;
    private boolean qbModified = true;
    private volatile boolean validating = false;
    private List<String> validationErrors = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Reads an uploaded ".qu" bank.
     */
    public LocalTest(BufferedInputStream in, Testbank testbank) throws IOException {
        super(in, null, testbank == null ? "" : testbank.getTestbankName());
        this.testbank = testbank;
    }

    /**
     * A copy with its own topic lists, sharing the questions, the testbank and the modified flag.
     */
    public LocalTest(LocalTest other) {
        super(other);
        this.testbank = other.testbank;
        this.qbModified = other.qbModified;
    }

    public Testbank getTestbank() {
        return testbank;
    }

    public void setTestbank(Testbank testbank) {
        this.testbank = testbank;
    }

    @Override
    public String getTestbankName() {
        return (testbank != null) ? testbank.getTestbankName() : super.getTestbankName();
    }

    public boolean isQBModified() {
        return qbModified;
    }

    public void setQBModified(boolean modified) {
        this.qbModified = modified;
    }

    public boolean isValidating() {
        return validating;
    }

    /**
     * Starts checking every question in a background thread: each is checked for completeness
     * with a fresh version, so its algorithm runs once. The progress counters follow the check;
     * isValidating is true until it ends, and getValidationErrors then lists the findings.
     */
    public synchronized void doValidation() {
        if (validating) {
            return;
        }
        validating = true;
        validationErrors.clear();
        Thread t = new Thread("Question bank validation") {
            public void run() {
                try {
                    validate();
                } finally {
                    validating = false;
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private void validate() {
        int count = 0;
        for (int i = 0; i < size(); i++) {
            Topic topic = topic(i);
            for (int j = 0; j < topic.size(); j++) {
                setProgress(i + 1, j + 1, ++count);
                Question qu = topic.question(j);
                if (qu == null) {
                    continue;
                }
                boolean ok;
                try {
                    ok = qu.isComplete(qu.getVersion());
                } catch (RuntimeException e) {
                    qu.isComplete();
                    ok = false;
                }
                if (!ok) {
                    validationErrors.add(MessageUtils.getMessage("LocalTest.ValidationError",
                        new Object[] { Integer.valueOf(i + 1), Integer.valueOf(j + 1) }) + qu.getIncompleteMsg());
                }
            }
        }
    }

    /**
     * @return what the last validation found, one entry per incomplete question
     */
    public List<String> getValidationErrors() {
        return new ArrayList<String>(validationErrors);
    }
}
