/*
 * Gives typed, named access to one positional query row of assignment grades joined with user and
 * class fields. Each getter casts the element at a fixed index, so the row must hold its values in
 * the order of the constants below and with the expected types, or a ClassCastException follows.
 * getEnd derives a finish time from the start and duration elements.
 */
package com.tallezo.mapleta.gbk.assignmentgrades.gradeline;

import com.tallezo.mapleta.gbk.tiles.IGradesWrapper;

import java.util.Date;

public class AssignmentGradesWrapper implements IGradesWrapper {
    
    /**
     * Indices 0 to 17 into record; they must match the column order of the row passed to the
     * constructor.
     */
    private static final int QGROUP = 0;
    private static final int GRADE = 1;
    private static final int COUNT = 2;
    private static final int WEIGHT = 3;
    private static final int TR_ID = 4;
    private static final int TR_SCORE = 5;
    private static final int START = 6;
    private static final int ACTIVE = 7;
    private static final int DURATION = 8;
    private static final int USER_ID = 9;
    private static final int GIVENNAME = 10;
    private static final int MI = 11;
    private static final int SN = 12;
    private static final int LOGIN = 13;
    private static final int EMAIL = 14;
    private static final int STUDENTID = 15;
    private static final int CLASSID = 16;
    private static final int CLASSNAME = 17;
    
    /**
     * Held by reference, so later changes to the caller's array show through the getters.
     */
    private Object[] record;
    
    public AssignmentGradesWrapper(Object [] record) {
        this.record = record;
    }
    
    public Integer getQGroup() {
        return (Integer)record[QGROUP];
    }
    
    public Float getGrade() {
        // A null grade reads as 0.0; otherwise the Double is narrowed to float.
        return (record[GRADE] == null) ? 0.0f : new Float(((Double)record[GRADE]).floatValue());
    }
    
    public Integer getCount() {
        return (Integer)record[COUNT];
    }
    
    public Double getWeight() {
        // Goes through toString, so any numeric type is accepted, for example Integer 2 becomes
        // 2.0; a null element throws NullPointerException.
        return Double.valueOf(record[WEIGHT].toString());
    }
    
    public Integer getTestRecordId() {
        return (Integer)record[TR_ID];
    }
    
    public Double getScore() {
        return (Double)record[TR_SCORE];
    }
    public Date getStart() {
    	return (Date)record[START];
    }
    
    public Date getEnd() {
    	// An active attempt has no end yet. Otherwise duration is taken as milliseconds, so a
    	// start at 10:00:00 with duration 90000 gives 10:01:30.
    	if (isActive()) {
    		return null;
    	}
        return new Date(getStart().getTime() + getDuration().longValue());
    }
    
    public Boolean isActive() {
        return (Boolean)record[ACTIVE];
    }
    
    public Long getDuration() {
    	return (Long)record[DURATION];
    }
    
    public Integer getUserId() {
    	return (Integer)record[USER_ID]; 
    }
    
    public String getGivenName() {
    	return (String)record[GIVENNAME];
    }
    
    public String getMi() {
    	return (String)record[MI];
    }
    
    public String getSn() {
    	return (String)record[SN];
    }
    
    public String getUid() {
    	return (String)record[LOGIN];
    }
    
    public String getEmail() {
    	return (String)record[EMAIL];
    }
    
    public String getStudentID() {
    	return (String)record[STUDENTID];
    }
    
    public Integer getClassId() {
    	return (Integer)record[CLASSID];
    }
    
    public String getClassName() {
    	return (String)record[CLASSNAME];
    }
}
