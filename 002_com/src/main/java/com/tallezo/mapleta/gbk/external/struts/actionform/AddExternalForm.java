package com.tallezo.mapleta.gbk.external.struts.actionform;

import org.apache.struts.action.ActionForm;

/**
 * Struts form of an external assignment: its id (0 for a new one), name, total points and
 * passing score, and one score, comment and record id per user, as parallel arrays.
 */
public class AddExternalForm extends ActionForm {
    private static final long serialVersionUID = 1L;

    private Long id = Long.valueOf(0);
    private String name;
    private Double totalPoints = Double.valueOf(0);
    private double passingScore;
    /**
     * User ids.
     */
    private long[] users;
    private String[] scores;
    private String[] comments;
    /**
     * External test record ids, 0 where the user has none yet.
     */
    private Long[] trIds;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(Double totalPoints) {
        this.totalPoints = totalPoints;
    }

    public double getPassingScore() {
        return passingScore;
    }

    public void setPassingScore(double passingScore) {
        this.passingScore = passingScore;
    }

    public long[] getUsers() {
        return users;
    }

    public void setUsers(long[] users) {
        this.users = users;
    }

    public String[] getScores() {
        return scores;
    }

    public void setScores(String[] scores) {
        this.scores = scores;
    }

    public String[] getComments() {
        return comments;
    }

    public void setComments(String[] comments) {
        this.comments = comments;
    }

    public Long[] getTrIds() {
        return trIds;
    }

    public void setTrIds(Long[] trIds) {
        this.trIds = trIds;
    }
}
