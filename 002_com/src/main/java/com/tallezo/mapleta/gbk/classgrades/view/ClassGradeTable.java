package com.tallezo.mapleta.gbk.classgrades.view;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gbk.classgrades.gradeline.ClassGradeLine;
import com.tallezo.mapleta.gbk.classgrades.gradeline.ClassGradesWrapper;
import com.tallezo.mapleta.gbk.classgrades.gradeline.ExternalGradesWrapper;
import com.tallezo.mapleta.gbk.tiles.IGradesWrapper;
import com.tallezo.mapleta.gbk.view.extradata.ExtraData;
import com.tallezo.mapleta.gbk.view.grade.Grade;
import com.tallezo.mapleta.gbk.view.gradeTable.GradeTable;
import com.tallezo.mapleta.gbk.view.gradeTable.HeaderData;
import com.tallezo.mapleta.gbk.view.gradeline.GradeLine;
import com.tallezo.mapleta.gbk.view.gradeline.UserData;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class grades table: a line per user and class, a column per assignment (keyed by its
 * content id) and per external assignment (keyed by its id negated). Rows come from
 * getClassGrades, getExternalGrades and getUsersInClass.
 * <p>
 * The result type picks the attempts kept: 0, 2 and 3 keep the first row of each cell (the
 * query puts the best, the last or the first attempt first) and count the others in its
 * attempts; 4, 5 and 6 keep every attempt; 1 reads the averaged rows.
 */
public class ClassGradeTable extends GradeTable {

    /**
     * Number of columns of an averaged class grades row.
     */
    private static final int AVERAGE_ROW_SIZE = 14;

    /**
     * The first result type that keeps every attempt.
     */
    protected static final int ALL_ATTEMPTS = 4;

    private int resultType;

    /**
     * Total points by class id and assignment content id.
     */
    private Map<String, Double> pointsCache = new HashMap<String, Double>();

    public ClassGradeTable(int numberOfRows, int resultType) {
        super(numberOfRows);
        this.resultType = resultType;
    }

    /**
     * Adds a column before any row is read, so that assignments nobody took still show.
     *
     * @param id the content id of an assignment, or the negated id of an external assignment
     */
    public void addColumn(Long id, String name, Double totalPoints) {
        addHeader(new HeaderData(id, name));
        getColumnData(id, totalPoints);
    }

    /**
     * Reads the rows of getClassGrades (averaged ones for result type 1).
     */
    public void parseRecords(List<Object[]> records) {
        for (Object[] record : records) {
            if (record.length == AVERAGE_ROW_SIZE) {
                parseAverageRecord(record);
                continue;
            }
            ClassGradesWrapper wrapper = new ClassGradesWrapper(record);
            long aid = wrapper.getAssignmentId();
            Double total = getTotalPoints(wrapper.getClassId(), aid);
            Grade grade = new Grade(wrapper.getId(), wrapper.getScore(), total);
            grade.setStart(wrapper.getStart());
            boolean active = Boolean.TRUE.equals(wrapper.isActive());
            grade.setActive(active);
            grade.setDuration(wrapper.getDuration());
            if (!active && wrapper.getStart() != null && wrapper.getDuration() != null) {
                grade.setEnd(wrapper.getEnd());
            }
            grade.setAssignmentId(Integer.valueOf((int) aid));
            grade.setAssignmentName(wrapper.getName());
            grade.setExternalData(wrapper.getExternalData());
            addGrade(wrapper, aid, wrapper.getName(), total, grade, 1);
        }
    }

    /**
     * Reads the rows of getExternalGrades; each is one attempt.
     */
    public void parseExternalRecords(List<Object[]> records) {
        for (Object[] record : records) {
            ExternalGradesWrapper wrapper = new ExternalGradesWrapper(record);
            long aid = wrapper.getAssignmentId().longValue();
            Double total = wrapper.getTotalPoints();
            Grade grade = new Grade(-1, wrapper.getScore(), total);
            grade.setStart(wrapper.getDate());
            grade.setEnd(wrapper.getDate());
            grade.setPassingScore(wrapper.getPass());
            grade.setAssignmentId(wrapper.getAssignmentId());
            grade.setAssignmentName(wrapper.getAssignmentName());
            addGrade(wrapper, aid, wrapper.getAssignmentName(), total, grade, 1);
        }
    }

    /**
     * An averaged row: the mean score, the user, the assignment, a 0 record id, the class and the
     * number of records averaged.
     */
    private void parseAverageRecord(Object[] record) {
        Number score = (Number) record[0];
        UserData user = new UserData(new Object[] { record[1], record[2], record[3], record[4], record[5], record[6],
                record[7] });
        long aid = ((Number) record[8]).longValue();
        String name = (String) record[9];
        Integer classId = (Integer) record[11];
        String className = (String) record[12];
        int count = ((Number) record[13]).intValue();
        Double total = getTotalPoints(classId, aid);
        Grade grade = new Grade(0, score == null ? null : Float.valueOf(score.floatValue()), total);
        grade.setAssignmentId(Integer.valueOf((int) aid));
        grade.setAssignmentName(name);
        GradeLine line = getLine(user, classId, className);
        addGrade(line, user, aid, name, total, grade, count);
    }

    private void addGrade(IGradesWrapper wrapper, long aid, String name, Double total, Grade grade, int attempts) {
        UserData user = new UserData(wrapper);
        addGrade(getLine(user, wrapper.getClassId(), wrapper.getClassName()), user, aid, name, total, grade,
                attempts);
    }

    /**
     * Puts a grade in its cell and counts it in its column's statistics. Only the first grade of
     * a cell, the one shown, goes into the average and the median.
     */
    protected void addGrade(GradeLine line, UserData user, long aid, String name, Double total, Grade grade,
            int attempts) {
        if (!headerMap.containsKey(aid)) {
            addHeader(new HeaderData(aid, name));
        }
        ExtraData data = getColumnData(aid, total);
        data.addStudent(user.getId());
        data.setNumAttempt(data.getNumAttempt() + attempts);

        List<Grade> cell = line.getGrades(aid);
        if (cell == null || cell.isEmpty()) {
            grade.setAttempts(attempts);
            line.addGrade(aid, grade);
            data.addToSummedScore(grade);
        } else if (resultType >= ALL_ATTEMPTS) {
            line.addGrade(aid, grade);
            cell = line.getGrades(aid);
            for (Grade g : cell) {
                g.setAttempts(cell.size());
            }
        } else {
            Grade shown = cell.get(0);
            shown.setAttempts(shown.getAttempts() + attempts);
        }
    }

    protected GradeLine getLine(UserData user, Integer classId, String className) {
        GradeLine line = getGradeLine(user.getId(), classId == null ? null : Long.valueOf(classId.longValue()));
        if (line == null) {
            line = new ClassGradeLine(user, classId, className);
            addGradeLine(line);
        }
        return line;
    }

    private ExtraData getColumnData(Long aid, Double total) {
        ExtraData data = extraDataMap.get(aid);
        if (data == null) {
            data = new ExtraData();
            data.setTotalPoints(total);
            extraDataMap.put(aid, data);
        }
        return data;
    }

    /**
     * The total points of an assignment as its class knows it, 0 when the class does not know the
     * assignment.
     */
    protected Double getTotalPoints(Integer classId, long aid) {
        String key = classId + ":" + aid;
        Double total = pointsCache.get(key);
        if (total == null) {
            total = 0.0;
            ClassConf cc = classId == null ? null : SystemConf.getClassConf(Long.valueOf(classId.longValue()));
            Assignment asgn = cc == null ? null : cc.getAssignmentByContentId(aid);
            Double points = asgn == null ? null : asgn.getTotal();
            if (points != null) {
                total = points;
            }
            pointsCache.put(key, total);
        }
        return total;
    }

    @Override
    protected GradeLine createGradeLine(UserData userWrapper, Object[] user) {
        return new ClassGradeLine(userWrapper, (Integer) user[7], (String) user[8]);
    }
}
