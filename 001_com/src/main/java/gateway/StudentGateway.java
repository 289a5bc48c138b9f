package gateway;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.session.Context;

/**
 * Base of the legacy handlers a student works in: it finds the logged-in user as a student of
 * the class selected in the session. A request without a selected class is refused.
 */
public abstract class StudentGateway extends Gateway {

    /**
     * What a proctor can allow a student: nothing, to start a new test, or to have the test in
     * progress graded.
     */
    public enum AUTHORIZATION_TYPE {
        ALLOW_NOTHING,
        ALLOW_NEW_TEST,
        ALLOW_GRADING
    }

    /**
     * The logged-in user in the selected class.
     */
    protected Student student;

    public void init() {
        super.init();
        ClassConf cc = getClassConf();
        if (cc == null) {
            die(MessageUtils.getMessage("StudentGateway.NoClassSelected"));
        }
        student = new Student(Context.getContext(getHttpServletRequest()).getUser(), cc);
    }

    public Student getStudent() {
        return student;
    }
}
