/*
 * Holds the values shown on an assignment information panel. The constructor copies the name,
 * passing score, current and raw totals and last-modified date from an Assignment. The class
 * average, attempt counts and active count are filled in afterwards through public setters. The
 * passing score, total and original total can only be set by the constructor, because their
 * setters are private. The time zone is not stored; it is read from SystemConf on each call.
 */
package com.tallezo.mapleta.gbk.view.infoPanel;

import com.tallezo.mapleta.gateway.system.SystemConf;

import gateway.Assignment;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class is a bean to hold all details for the Assignment
 * Information Panel.
 *
 */
public class AssignmentInfoBean {
    
    private String name;
    private Date lastModified;
    private int passingScore;
    /**
     * Receives the assignment's raw total, while total receives its current total.
     */
    private Double originalTotal;
    private Double total;
    private Double classAvg;
    private int numAttempts;
    private double avgNumAttempts;
    private int activeCount;

    public int getActiveCount() {
        return activeCount;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }

    public AssignmentInfoBean() {
    }
    
    /**
     * Only the assignment-derived fields are filled here, so classAvg stays null and the counts
     * stay zero until their setters are called.
     */
    public AssignmentInfoBean(Assignment asgn) {
    	DateFormat df = DateFormat.getInstance();
    	df.setTimeZone(SystemConf.getTimeZone());
        setName(asgn.getName());
        setPassingScore(asgn.getPassingScore());
        setTotal(asgn.getTotal());
        setOriginalTotal(asgn.getRawTotal());
        setLastModified(asgn.getLastModified());
    }

    public int getPassingScore() {
        return passingScore;
    }

    private void setPassingScore(int ps) {
        this.passingScore = ps;
    }

    public Double getTotal() {
        return total;
    }

    private void setTotal(Double total) {
        this.total = total;
    }

    public Double getOriginalTotal() {
        return originalTotal;
    }

    private void setOriginalTotal(Double total) {
        this.originalTotal = total;
    }
    
    public Date getLastModified() {
        return lastModified;
    }
    
    public void setLastModified(Date date) {
        this.lastModified = date;
    }
    
    public TimeZone getTimeZone() {
    	return SystemConf.getTimeZone();
    }

    /**
     * Get the name of the assignment
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name of the assignment
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    public double getAvgNumAttempts() {
        return avgNumAttempts;
    }

    public void setAvgNumAttempts(double avgNumAttempts) {
        this.avgNumAttempts = avgNumAttempts;
    }

    /**
     * Unboxes classAvg, so calling this before setClassAvg has stored a non-null value throws
     * NullPointerException.
     */
    public double getClassAvg() {
        return classAvg;
    }

    public void setClassAvg(Double classAvg) {
        this.classAvg = classAvg;
    }

    public int getNumAttempts() {
        return numAttempts;
    }

    public void setNumAttempts(int numAttempts) {
        this.numAttempts = numAttempts;
    }
}
