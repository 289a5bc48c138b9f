package com.tallezo.mapleta.gbk.view.extradata;

import com.tallezo.mapleta.gbk.view.grade.EmptyGrade;
import com.tallezo.mapleta.gbk.view.grade.Grade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Statistics of one column of a grade table (or of the whole table): the students counted, the
 * number of attempts, the points possible, and the scores that give the average and the median.
 */
public class ExtraData {

    private Set<Long> students = new HashSet<Long>();
    private int numAttempt = 0;
    private Double totalPoints = 0.0;
    /**
     * The scores added through addToSummedScore, in the order they came.
     */
    private List<Float> scores = new ArrayList<Float>();
    private double summedScore = 0.0;

    /**
     * Counts a student in this column.
     */
    public void addStudent(Long userId) {
        students.add(userId);
    }

    /**
     * Replaces the students counted by a copy of the given set.
     */
    public void setStudents(Set<Long> students) {
        this.students = new HashSet<Long>(students);
    }

    public int getNumStudents() {
        return students.size();
    }

    public int getNumAttempt() {
        return numAttempt;
    }

    public void setNumAttempt(int numAttempt) {
        this.numAttempt = numAttempt;
    }

    public Double getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(Double totalPoints) {
        this.totalPoints = totalPoints == null ? 0.0 : totalPoints;
    }

    /**
     * Adds a score to the sum the average and the median are taken from. Empty grades and grades
     * without a score are skipped.
     */
    public void addToSummedScore(Grade grade) {
        if (grade == null || grade.isEmptyGrade() || grade.getGrade() == null) {
            return;
        }
        scores.add(grade.getGrade());
        summedScore += grade.getGrade().floatValue();
    }

    /**
     * Attempts per student, rounded to two decimals: 7 attempts by 3 students give 2.33. With no
     * students it is 0.
     */
    public Double getAttemptsPerStudent() {
        if (students.isEmpty()) {
            return 0.0;
        }
        return Math.round(numAttempt * 100.0 / students.size()) / 100.0;
    }

    /**
     * The mean of the scores added, out of the total points, or an empty grade when none was
     * added.
     */
    public Grade getAverageScore() {
        if (scores.isEmpty()) {
            return EmptyGrade.getEmptyGrade();
        }
        return new Grade(0, new Float(summedScore / scores.size()), totalPoints);
    }

    /**
     * The median of the scores added, out of the total points; with an even count it is the mean
     * of the two middle scores. An empty grade when none was added.
     */
    public Grade getMedian() {
        if (scores.isEmpty()) {
            return EmptyGrade.getEmptyGrade();
        }
        List<Float> sorted = new ArrayList<Float>(scores);
        Collections.sort(sorted);
        int middle = sorted.size() / 2;
        float median;
        if (sorted.size() % 2 == 1) {
            median = sorted.get(middle).floatValue();
        } else {
            median = (sorted.get(middle - 1).floatValue() + sorted.get(middle).floatValue()) / 2;
        }
        return new Grade(0, median, totalPoints);
    }
}
