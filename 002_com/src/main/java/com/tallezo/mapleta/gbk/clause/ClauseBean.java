package com.tallezo.mapleta.gbk.clause;

import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;

import java.util.Arrays;
import java.util.Date;

/**
 * The filter of the gradebook queries: the classes, roles, assignments and external assignments
 * to look in, the state of the records, a date range, a question, and a user search text.
 * The id lists are put into the SQL text; an empty list means the query can find nothing, which
 * isEmptyQuery and isEmptyExternalQuery tell before any query runs.
 */
public class ClauseBean {

    /**
     * Activity: records in progress.
     */
    public static final int ACTIVE = 0;
    /**
     * Activity: finished records.
     */
    public static final int INACTIVE = 1;
    /**
     * Activity: finished records that wait for grading.
     */
    public static final int REVIEW = 2;
    /**
     * Activity: records in any state.
     */
    public static final int ALL = 3;

    private Long[] classids = new Long[0];
    private Integer[] roles = new Integer[0];
    private Long[] assignmentids = new Long[0];
    private Long[] externalIds = new Long[0];
    private Boolean active;
    private Boolean fullyGraded;
    private Date startDate;
    private Date endDate;
    private Long quGroup = Long.valueOf(-1);
    private Long quRef = Long.valueOf(-1);
    private String uid;

    /**
     * Builds the filter the search form describes: its classes, roles, assignments, external
     * assignments, activity, date range, question and user search text.
     */
    public static ClauseBean buildClauseBean(ViewSearchForm searchForm) {
        ClauseBean clauseBean = new ClauseBean();
        clauseBean.setClassids(searchForm.getClassSelection());
        clauseBean.setRoles(searchForm.getRoleIds());
        clauseBean.setAssignmentids(searchForm.getAssignmentSelection());
        clauseBean.setExternalIds(searchForm.getExternalSelection());
        clauseBean.setActivity(searchForm.getActive());
        Long start = searchForm.getDateRangeStart();
        Long end = searchForm.getDateRangeEnd();
        // 0 or null means no bound
        clauseBean.setStartDate(start == null || start.longValue() == 0 ? null : new Date(start.longValue()));
        clauseBean.setEndDate(end == null || end.longValue() == 0 ? null : new Date(end.longValue()));
        clauseBean.setQuGroup(Long.valueOf(searchForm.getQuGroup()));
        clauseBean.setQuRef(Long.valueOf(searchForm.getQuRef()));
        clauseBean.setUid(searchForm.getUid());
        return clauseBean;
    }

    /**
     * Sets the record states looked for: ACTIVE, INACTIVE, REVIEW, or any other value for all.
     */
    public void setActivity(int activity) {
        switch (activity) {
        case ACTIVE:
            active = Boolean.TRUE;
            fullyGraded = null;
            break;
        case INACTIVE:
            active = Boolean.FALSE;
            fullyGraded = null;
            break;
        case REVIEW:
            active = Boolean.FALSE;
            fullyGraded = Boolean.FALSE;
            break;
        default:
            active = null;
            fullyGraded = null;
            break;
        }
    }

    /**
     * True when the record queries cannot find anything: no class, role or assignment is chosen.
     */
    public boolean isEmptyQuery() {
        return classids.length == 0 || roles.length == 0 || assignmentids.length == 0;
    }

    /**
     * True when the external grade queries cannot find anything: no class, role or external
     * assignment is chosen.
     */
    public boolean isEmptyExternalQuery() {
        return classids.length == 0 || roles.length == 0 || externalIds.length == 0;
    }

    public Long[] getClassids() {
        return classids;
    }

    public void setClassids(Long[] classids) {
        this.classids = classids == null ? new Long[0] : classids;
    }

    /**
     * The role ids (Role ordinals) the users must hold in the class.
     */
    public Integer[] getRoles() {
        return roles;
    }

    public void setRoles(Integer[] roles) {
        this.roles = roles == null ? new Integer[0] : roles;
    }

    public Long[] getAssignmentids() {
        return assignmentids;
    }

    public void setAssignmentids(Long[] assignmentids) {
        this.assignmentids = assignmentids == null ? new Long[0] : assignmentids;
    }

    public Long[] getExternalIds() {
        return externalIds;
    }

    public void setExternalIds(Long[] externalIds) {
        this.externalIds = externalIds == null ? new Long[0] : externalIds;
    }

    /**
     * True for records in progress, false for finished ones, null for both.
     */
    public Boolean getActive() {
        return active;
    }

    /**
     * False for records that wait for grading, null for any.
     */
    public Boolean getFullyGraded() {
        return fullyGraded;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * The question group looked for; negative for any.
     */
    public Long getQuGroup() {
        return quGroup;
    }

    public void setQuGroup(Long quGroup) {
        this.quGroup = quGroup == null ? Long.valueOf(-1) : quGroup;
    }

    /**
     * The question of the group looked for; negative for any.
     */
    public Long getQuRef() {
        return quRef;
    }

    public void setQuRef(Long quRef) {
        this.quRef = quRef == null ? Long.valueOf(-1) : quRef;
    }

    /**
     * The start of a login, surname, given name or student id to look for; null or blank for
     * every user.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String toString() {
        return "[classids=" + Arrays.toString(classids) + ", roles=" + Arrays.toString(roles) + ", assignmentids="
                + Arrays.toString(assignmentids) + ", externalIds=" + Arrays.toString(externalIds) + ", active="
                + active + ", fullyGraded=" + fullyGraded + ", startDate=" + startDate + ", endDate=" + endDate
                + ", quGroup=" + quGroup + ", quRef=" + quRef + ", uid=" + uid + "]";
    }
}
