package com.tallezo.mapleta.gbk.view.grade;

import java.util.Date;
import java.util.TimeZone;

/**
 * Interface to support both persistent and non persistent grades
 * 
 * 
 */
public interface IGradeData {
    /**
     * Gets the grade data id. This is only important for persistent data
     * 
     * @return
     */
    public Integer getId();

    /**
     * Sets the grade data id. This is only important for persistent data
     * 
     * @param id
     *            for this grade data
     */
    public void setId(Integer id);

    /**
     * Gets the date/time the assessment was started, null if no etest was taken
     * 
     * @return
     */
    public Date getStart();

    /**
     * Sets the date/time the assessment was started, null if no etest was taken
     * 
     * @param start
     *            date
     */
    public void setStart(Date start);

    /**
     * Gets the date/time the assessment was ended, null if no etest was taken
     * 
     * @return
     */
    public Date getEnd();

    /**
     * Sets the date/time the assessment was ended, null if no etest was taken
     * 
     * @param end
     *            date
     */
    public void setEnd(Date end);

    /**
     * Gets the number of attempts taken for this given assessment
     * 
     * @return
     */
    public int getAttempts();

    /**
     * Sets the number of attempts taken for this given assessment
     * 
     * @param attempts
     */
    public void setAttempts(int attempts);

    /**
     * Gets the duration of the users assessment, null if no attempt was made
     * 
     * @return duration
     */
    public String getDuration();

    /**
     * Gets the duration in milliseconds
     * 
     * @return duration as a long in milliseconds
     */
    public Long getDurationLong();

    /**
     * Sets the duration in milliseconds
     * 
     * @param duration
     */
    public void setDuration(Long duration);

    /**
     * Sets if the assessment is active or not
     * 
     * @param active
     */
    public void setActive(boolean active);

    /**
     * Indicates if the assessment this grade is tied to is active
     * 
     * @return boolean
     */
    public boolean isActive();

    /**
     * Gets the timeZone for this grade
     * 
     * @return timezone
     */
    public TimeZone getTimeZone();

   }
