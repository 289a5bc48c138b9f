package com.tallezo.mapleta.lti.util;

import com.tallezo.mapleta.lti.outcomes.LTIOutcome;

import gateway.ClassConf;
import gateway.Student;

/**
 * Utility class for LTI
 */
public class LtiUtils
{

	/**
	 * push the grade to LMS
	 * @param classConf
	 * @param student
	 * @param testRecord
	 */
    public static void pushGrade(ClassConf classConf, Student student, Student.TestRecord testRecord) {
        if (!testRecord.isFullyGraded()) {
            // score might be not final
            return;
        }
        if (testRecord.isActive()) {
            return;
        }

        LTIOutcome.Type ltiout = LTIOutcome.constructGrade(classConf, student, testRecord);
        if (ltiout != null) {
            ltiout.save();
        }
    }

}
