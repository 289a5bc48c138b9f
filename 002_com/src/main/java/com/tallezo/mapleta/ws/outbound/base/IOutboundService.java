package com.tallezo.mapleta.ws.outbound.base;

import com.tallezo.mapleta.gradebook.logic.data.DataWrapper;
import com.tallezo.mapleta.ws.outbound.element.GradeBookElement;
import com.tallezo.mapleta.ws.outbound.response.OutboundStatusResponse;

import gateway.ClassConf;
import gateway.Student;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pushes grades to the server of the deployment's web services partner.
 */
public interface IOutboundService {

    /**
     * Pushes the grade of one finished test record.
     */
    public OutboundStatusResponse pushGrade(ClassConf cc, Student student, Student.TestRecord testRecord);

    /**
     * Pushes the grade list of the new gradebook, one element per assignment.
     */
    public OutboundStatusResponse pushGrades(ClassConf cc, Map<Long, GradeBookElement> gradeMap);

    /**
     * Pushes the grade list of the classic gradebook: the cells of each assignment, keyed by the
     * assignment's content id, or by 1000000 plus the id of an external assignment.
     */
    public OutboundStatusResponse pushGrades(ClassConf cc, HashMap<Long, ArrayList<DataWrapper>> gradeMap);
}
