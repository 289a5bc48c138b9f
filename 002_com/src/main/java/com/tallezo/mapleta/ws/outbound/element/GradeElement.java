package com.tallezo.mapleta.ws.outbound.element;

/**
 * The grade of one student in a GradeBookElement. dateGraded is in milliseconds since the epoch.
 */
public class GradeElement {

    private String userLogin;
    private Double score;
    private Long dateGraded;
    private String externalData;

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public Double getScore() {
        return score;
    }

    /**
     * Takes the score as Double or Float; null means no score.
     * @param score
     */
    public void setScore(Number score) {
        this.score = (score == null) ? null : Double.valueOf(score.doubleValue());
    }

    public Long getDateGraded() {
        return dateGraded;
    }

    public void setDateGraded(long dateGraded) {
        this.dateGraded = Long.valueOf(dateGraded);
    }

    public String getExternalData() {
        return externalData;
    }

    public void setExternalData(String externalData) {
        this.externalData = externalData;
    }
}
