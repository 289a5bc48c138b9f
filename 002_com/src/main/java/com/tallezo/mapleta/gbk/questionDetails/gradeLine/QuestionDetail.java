/*
 * Carries one answered question of a test record for report views. It holds the ids of the answer,
 * its record, user and assignment, the response as HTML and as plain text, the raw grade and the
 * weighted grade, and the record's timing and state. Nearly every member is a plain getter or
 * setter with no checks. getDuration turns the stored milliseconds into display text, and
 * getTimeZone always answers with the system setting. isEmptyQuestionDetail returns false here so
 * that EmptyQuestionDetail can mark a placeholder.
 */
package com.tallezo.mapleta.gbk.questionDetails.gradeLine;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gbk.view.grade.Grade;
import com.tallezo.mapleta.gbk.view.grade.IGradeData;
import com.tallezo.mapleta.pm.dto.QuestionDTO;

import java.text.MessageFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One answered question of a test record: the question, the response, its grade, and the state of
 * the record it belongs to.
 */
public class QuestionDetail implements IGradeData {
    private Integer id;
    /**
     * The id of the test record this answer belongs to. BestQuestionTable fills it from the record
     * id column.
     */
    private Integer trId;
    private Integer userId;
    private Integer assignmentId;
    private int position;
    private String response;
    private String searchableResponse;
    private String comment;
    /**
     * The grade of the question as a fraction of its weighting.
     */
    private Float grade;
    private Grade weightedGrade;
    private QuestionDTO question;
    private String className;
    /**
     * The start of the test record. BestQuestionTable derives end from it.
     */
    private Date start;
    /**
     * BestQuestionTable sets this to start plus duration only for an inactive record that has both
     * values; otherwise it stays null.
     */
    private Date end;
    /**
     * In BestQuestionTable this counts every row seen for the same user and question index, the
     * shown row included, so the value is 1 or more.
     */
    private int attempts;
    /**
     * Milliseconds, as the arithmetic in getDuration assumes. Null means no duration is known.
     */
    private Long duration;
    /**
     * When true, BestQuestionTable sets no end time for the record.
     */
    private boolean active;
    private boolean fullyGraded;

    /**
     * A detail always holds an answer; EmptyQuestionDetail stands for none.
     */
    public boolean isEmptyQuestionDetail() {
        return false;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTrId() {
        return trId;
    }

    public void setTrId(Integer trId) {
        this.trId = trId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(Integer assignmentId) {
        this.assignmentId = assignmentId;
    }

    /**
     * The 0-based position of the question on the answer sheet.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The question with the response, as HTML.
     */
    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * The response as plain text.
     */
    public String getSearchableResponse() {
        return searchableResponse;
    }

    public void setSearchableResponse(String searchableResponse) {
        this.searchableResponse = searchableResponse;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Float getGrade() {
        return grade;
    }

    public void setGrade(Float grade) {
        this.grade = grade;
    }

    /**
     * The grade times the weighting, out of the weighting.
     */
    public Grade getWeightedGrade() {
        return weightedGrade;
    }

    public void setWeightedGrade(Grade weightedGrade) {
        this.weightedGrade = weightedGrade;
    }

    public QuestionDTO getQuestion() {
        return question;
    }

    public void setQuestion(QuestionDTO question) {
        this.question = question;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    /**
     * The duration in whole days, hours and minutes, e.g. 5,400,000 ms gives " 1 hrs 30 min ";
     * null when there is none.
     */
    public String getDuration() {
        if (duration == null) {
            return null;
        }
        // Integer division drops the seconds, so anything under 60,000 ms yields 0 minutes.
        long totalMin = duration / (1000 * 60);
        long min = totalMin % 60;
        // Hours are the remainder within a day, and the days below are not capped. For example,
        // 90,000,000 ms gives 1500 minutes, which is 0 min, 1 hr and 1 day.
        long hr = (totalMin / 60) % 24;
        long days = totalMin / (60 * 24);
        // totalMin is passed only so that the fourth choice can print 0 min when the duration is
        // under a minute.
        Long[] data = new Long[] { days, hr, min, totalMin };
        // Each of the first three choices prints nothing for 0 and the number with its unit above
        // 0, but the spaces between them always remain. So 90,000,000 ms gives "1 days 1 hrs  ",
        // and 30,000 ms gives "   0 min".
        String msgFmt = "{0,choice,0#|0<{0,number} days} {1,choice,0#|0<{1,number} hrs} {2,choice,0#|0<{2,number} min} {3,choice,0#0 min|0<}";
        MessageFormat msg = new MessageFormat(msgFmt);
        return msg.format(data);
    }

    /**
     * The raw milliseconds, or null when none are known.
     */
    public Long getDurationLong() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isFullyGraded() {
        return fullyGraded;
    }

    public void setFullyGraded(boolean fullyGraded) {
        this.fullyGraded = fullyGraded;
    }

    /**
     * Every detail reports the same system-wide time zone, not one per user or per record.
     */
    public TimeZone getTimeZone() {
        return SystemConf.getTimeZone();
    }
}
