package com.tallezo.mapleta.gbk.classgrades.gradeline;

import com.tallezo.mapleta.gbk.tiles.IGradesWrapper;
import com.tallezo.mapleta.gbk.view.gradeline.GradeTableLine;
import com.tallezo.mapleta.gbk.view.gradeline.UserData;

/**
 * A line of the class grades table: one user in one class, with a column per assignment and
 * external assignment.
 */
public class ClassGradeLine extends GradeTableLine {

    public ClassGradeLine(UserData user, Integer classId, String className) {
        super(user, classId, className);
    }

    /**
     * Takes the user, class id and class name from a grade row.
     */
    public ClassGradeLine(IGradesWrapper wrapper) {
        super(wrapper, wrapper.getClassId(), wrapper.getClassName());
    }
}
