package com.tallezo.mapleta.gbk.view.gradeline;

import com.tallezo.mapleta.gbk.tiles.IGradesWrapper;

/**
 * A line of a grade table, made for a user known from a user row or from a grade row.
 */
public class GradeTableLine extends GradeLine {

    public GradeTableLine(UserData user, Integer classId, String className) {
        super(user, classId, className);
    }

    /**
     * Takes the user from a grade row.
     */
    public GradeTableLine(IGradesWrapper wrapper, Integer classId, String className) {
        super(new UserData(wrapper), classId, className);
    }
}
