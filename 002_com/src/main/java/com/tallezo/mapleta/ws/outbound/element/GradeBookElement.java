/*
 * Holds one assignment's settings and its student grades for a GradeRequest. OutboundService sets
 * the fields from an assignment and appends one GradeElement per gradebook cell; the request is
 * then written out by XStream.
 */
package com.tallezo.mapleta.ws.outbound.element;

import java.util.ArrayList;
import java.util.List;

/**
 * One assignment of a GradeRequest with the grades pushed for it. start and end are in
 * milliseconds since the epoch and are left out when the assignment has none.
 */
public class GradeBookElement {

    /**
     * For gradebook assignments this is the assignment class id; for external ones, the external
     * assignment's id.
     */
    private long id;
    private long classId;
    private String name;
    private int mode;
    private String modeDescription;
    private int passingScore;
    /**
     * Boxed, so it stays null when the setter is given null.
     */
    private Double totalPoints;
    private double weight;
    private int timeLimit;
    private String policy;
    /**
     * Start and end are boxed so that null means unset, but their setters take primitives, so once
     * set they cannot be cleared.
     */
    private Long start;
    private Long end;
    /**
     * Starts empty; getList returns this list itself, so changes through it reach the element.
     */
    private List<GradeElement> list = new ArrayList<GradeElement>();

    /**
     * Grades keep their call order, and duplicates are kept.
     */
    public void addElement(GradeElement element) {
        list.add(element);
    }

    public List<GradeElement> getList() {
        return list;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getModeDescription() {
        return modeDescription;
    }

    public void setModeDescription(String modeDescription) {
        this.modeDescription = modeDescription;
    }

    public int getPassingScore() {
        return passingScore;
    }

    public void setPassingScore(int passingScore) {
        this.passingScore = passingScore;
    }

    public Double getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(Double totalPoints) {
        this.totalPoints = totalPoints;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = Long.valueOf(start);
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = Long.valueOf(end);
    }
}
