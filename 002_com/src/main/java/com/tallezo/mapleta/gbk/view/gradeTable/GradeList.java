package com.tallezo.mapleta.gbk.view.gradeTable;

import com.tallezo.mapleta.gbk.classgrades.view.ClassGradeTable;
import com.tallezo.mapleta.gbk.view.grade.Grade;
import com.tallezo.mapleta.gbk.view.gradeline.GradeLine;
import com.tallezo.mapleta.gbk.view.gradeline.UserData;

import java.util.Date;
import java.util.List;

/**
 * The grades of single users, listed by assignment: every record of the user is kept, the first
 * in query order leading its assignment. Rows come from getStudentGrades (averaged ones when the
 * result type is 1) and getExternalGrades.
 */
public class GradeList extends ClassGradeTable {

    /**
     * Number of columns of an averaged student grades row.
     */
    private static final int AVERAGE_ROW_SIZE = 14;

    public GradeList(int numberOfRows) {
        super(numberOfRows, ALL_ATTEMPTS);
    }

    /**
     * Reads the rows of getStudentGrades: record id, score, start, duration, active, fully
     * graded, remote address, assignment id and name, the user, and the class.
     */
    @Override
    public void parseRecords(List<Object[]> records) {
        for (Object[] record : records) {
            if (record.length == AVERAGE_ROW_SIZE) {
                parseAverageRecord(record);
                continue;
            }
            Number score = (Number) record[1];
            Date start = (Date) record[2];
            Long duration = record[3] == null ? null : Long.valueOf(((Number) record[3]).longValue());
            boolean active = Boolean.TRUE.equals(record[4]);
            long aid = ((Number) record[7]).longValue();
            String name = (String) record[8];
            UserData user = new UserData(new Object[] { record[9], record[10], record[11], record[12], record[13],
                    record[14], record[15] });
            Integer classId = (Integer) record[16];
            Double total = getTotalPoints(classId, aid);

            Grade grade = new Grade((Integer) record[0], score == null ? null : Float.valueOf(score.floatValue()), total);
            grade.setStart(start);
            grade.setDuration(duration);
            grade.setActive(active);
            grade.setFullyGraded(Boolean.TRUE.equals(record[5]));
            if (!active && start != null && duration != null) {
                grade.setEnd(new Date(start.getTime() + duration.longValue()));
            }
            grade.setAssignmentId(Integer.valueOf((int) aid));
            grade.setAssignmentName(name);
            GradeLine line = getLine(user, classId, (String) record[17]);
            addGrade(line, user, aid, name, total, grade, 1);
        }
    }

    /**
     * An averaged row: the mean score, the assignment id and name, active, fully graded, the user
     * and the class.
     */
    private void parseAverageRecord(Object[] record) {
        Number score = (Number) record[0];
        long aid = ((Number) record[1]).longValue();
        String name = (String) record[2];
        UserData user = new UserData(new Object[] { record[5], record[6], record[7], record[8], record[9],
                record[10], record[11] });
        Integer classId = (Integer) record[12];
        Double total = getTotalPoints(classId, aid);
        Grade grade = new Grade(0, score == null ? null : Float.valueOf(score.floatValue()), total);
        grade.setActive(Boolean.TRUE.equals(record[3]));
        grade.setFullyGraded(Boolean.TRUE.equals(record[4]));
        grade.setAssignmentId(Integer.valueOf((int) aid));
        grade.setAssignmentName(name);
        addGrade(getLine(user, classId, (String) record[13]), user, aid, name, total, grade, 1);
    }
}
