/*
 * Wraps one positional row holding an assignment id, score, pass value, date, name, weight and
 * total, followed by user and class fields. Column indices come from a static counter in
 * declaration order, as in ClassGradesWrapper. Unlike the other wrappers, it has no start,
 * duration or active flag, only a single date. Each getter is a cast of its column, so the row's
 * element types must match.
 */
package com.tallezo.mapleta.gbk.classgrades.gradeline;

import com.tallezo.mapleta.gbk.tiles.IGradesWrapper;

import java.util.Date;

public class ExternalGradesWrapper implements IGradesWrapper {
    
    /**
     * The counter is public and not final; after initialization it holds 16 (EA_ID 0 through
     * CLASSNAME 15) unless other code assigns it.
     */
    public static int i = 0;
    public static final int EA_ID = i++;
    public static final int SCORE = i++;
    public static final int PASS = i++;
    public static final int DATE = i++;
    public static final int NAME = i++;
    public static final int WEIGHT = i++;
	public static final int TOTAL = i++;
	
	
	public static final int USERID = i++;
    public static final int GIVENNAME = i++;
    public static final int MI = i++;
    public static final int SN = i++;
    public static final int UID = i++;
    public static final int EMAIL = i++;
    public static final int STUDENTID = i++;
    public static final int CLASSID = i++;
    public static final int CLASSNAME = i++;
    
    
    /**
     * Held by reference, not copied.
     */
    private Object [] record;
    
    /**
     * Returns the counter's current value, which the initializers leave at 16.
     */
    public static int getWrapperSize() {
    	return i;
    }
    
    public ExternalGradesWrapper(Object [] record) {
        this.record = record;
    }
    
    
    public Date getDate() {
    	return(Date)record[DATE];
    }
    
    public Integer getClassId() {
    	return (Integer)record[CLASSID];
    }
    
    public String getClassName() {
    	return (String)record[CLASSNAME];
    }
    
    public Integer getAssignmentId() {
        return (Integer)record[EA_ID];
    }
    
    public Float getScore() {
        return (Float)record[SCORE];
    }
    
    public Float getPass() {
    	return (Float)record[PASS];
    }
    
    public String getAssignmentName() {
        return (String)record[NAME];
    }
    
    public Double getWeight() {
    	return (Double)record[WEIGHT];
    }
    
    public Double getTotalPoints() {
    	// TOTAL is stored as a Float and widened, so a stored 0.1f reads back as about
    	// 0.10000000149; a null element throws NullPointerException.
    	return new Double(((Float)record[TOTAL]).floatValue());
    }
    
    
    public Integer getUserId() {
    	return (Integer)record[USERID]; 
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
    	return (String)record[UID];
    }
    
    public String getEmail() {
    	return (String)record[EMAIL];
    }
    
    public String getStudentID() {
    	return (String)record[STUDENTID];
    }
    
    
}
