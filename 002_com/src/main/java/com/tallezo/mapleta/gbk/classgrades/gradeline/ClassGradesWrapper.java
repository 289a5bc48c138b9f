/*
 * Wraps one positional row of class grade data, with user, assignment and class fields, and reads
 * each column by an index constant. The constants are numbered by a static counter in declaration
 * order, and getWrapperSize reports how many there are, so the row length can be taken from it.
 * getEnd computes an end time from start and duration unless the attempt is active.
 */
package com.tallezo.mapleta.gbk.classgrades.gradeline;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gbk.tiles.IGradesWrapper;

import java.util.Date;
import java.util.TimeZone;

public class ClassGradesWrapper implements IGradesWrapper {
    
    /**
     * Static initializers run in textual order, so SCORE is 0 and CLASSNAME is 16, leaving i at
     * 17; adding or moving a constant renumbers every one after it.
     */
    private static int i = 0;
    public static final int SCORE = i++;
    public static final int START = i++;
    public static final int ACTIVE = i++;
    public static final int DURATION = i++;
    public static final int EXTERNALDATA = i++;
    public static final int USERID = i++;
    public static final int GIVENNAME = i++;
    public static final int MI = i++;
    public static final int SN = i++;
    public static final int UID = i++;
    public static final int EMAIL = i++;
    public static final int STUDENTID = i++;
    public static final int ASSIGNMENTID = i++;
    public static final int NAME = i++;
    public static final int ID = i++;
    public static final int CLASSID = i++;
    public static final int CLASSNAME = i++;
    
    
    
    private Object[] record;
    
    /**
     * Always 17, since i is private and only the initializers above increment it.
     */
    public static int getWrapperSize() {
    	return i;
    }
    
    public ClassGradesWrapper(Object [] record) {
        this.record = record;
    }
    
    public String getExternalData() {
        return (String)record[EXTERNALDATA];
    }
    
    public Integer getId() {
        return (Integer)record[ID];
    }
    
    public Integer getClassId() {
    	return (Integer)record[CLASSID];
    }
    
    public String getClassName() {
    	return (String)record[CLASSNAME];
    }
    
    /**
     * This row holds the score as a Float, not the Double that AssignmentGradesWrapper reads.
     */
    public Float getScore() {
    	return (Float)record[SCORE];
    }
    
    public Date getStart() {
    	return (Date)record[START];
    }
    
    public Date getEnd() {
    	if (this.isActive()) {
    		return null;
    	}
    	// getDuration is unboxed here, so a null duration on an attempt that is not active throws
    	// NullPointerException.
    	return new Date(getStart().getTime() + getDuration());
    }
    
    /**
     * Comes from the system setting and is the same for every row.
     */
    public TimeZone getTimeZone() {
    	return SystemConf.getTimeZone();
    }
    
    public Boolean isActive() {
        return (Boolean)record[ACTIVE];
    }
    
    public Long getDuration() {
    	return (Long)record[DURATION];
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
    
    /**
     * Unboxed to int, so a null assignment id throws NullPointerException.
     */
    public int getAssignmentId() {
    	return (Integer)record[ASSIGNMENTID];
    }
    
    public String getName() {
    	return (String)record[NAME]; 
    }
}
