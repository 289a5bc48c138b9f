package com.tallezo.mapleta.gbk.struts.actionform;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gbk.Constants;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Struts form behind the gbk search panel and its tables: which classes, roles, assignments and
 * records to look at, which columns and statistics to show, how many rows a page holds, and the
 * user, record and question chosen for the detail screens.
 */
public class ViewSearchForm extends ActionForm {
    private static final long serialVersionUID = 1L;

    /**
     * Rows per page until the user chooses another count.
     */
    public static final int DEFAULT_NUMBER_OF_ROWS = 25;

    // columns
    private boolean showClassName;
    private boolean showUid;
    private boolean showLastName = true;
    private boolean showMi;
    private boolean showGivenName = true;
    private boolean showEmail;
    private boolean showStudentId;
    private boolean showStartDate;
    private boolean showStartTime;
    private boolean showEndDate;
    private boolean showEndTime;
    private boolean showNumAttempts;
    private boolean showDuration;

    // statistics rows
    private boolean showExtraData;
    private boolean showAsgnNumStudents;
    private boolean showAsgnNumAttempts;
    private boolean showAsgnAveNumAttempts;
    private boolean showAsgnAveScore;
    private boolean showAsgnMedian;
    private boolean showAsgnTotalPoints;

    // roles
    private boolean showStudents = true;
    private boolean showProctors;
    private boolean showInstructors;

    private int gradingStyle;
    private int resultType;
    private int active = 1;
    private int numberOfRows = DEFAULT_NUMBER_OF_ROWS;
    private String sort;

    private Long[] classSelection = new Long[0];
    private Long[] assignmentSelection = new Long[0];
    private Long[] externalSelection = new Long[0];
    private Long dateRangeStart;
    private Long dateRangeEnd;

    private String uid;
    private String userId;
    private long trId;
    private int quGroup = -1;
    private int quRef = -1;

    /**
     * A submitted search panel sends only the boxes that are checked, so a POST clears every box
     * before Struts fills the form. Links (GET), such as paging or export, keep the boxes as they
     * are.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        if (!"POST".equalsIgnoreCase(request.getMethod())) {
            return;
        }
        showClassName = false;
        showUid = false;
        showLastName = false;
        showMi = false;
        showGivenName = false;
        showEmail = false;
        showStudentId = false;
        showStartDate = false;
        showStartTime = false;
        showEndDate = false;
        showEndTime = false;
        showNumAttempts = false;
        showDuration = false;
        showExtraData = false;
        showAsgnNumStudents = false;
        showAsgnNumAttempts = false;
        showAsgnAveNumAttempts = false;
        showAsgnAveScore = false;
        showAsgnMedian = false;
        showAsgnTotalPoints = false;
        showStudents = false;
        showProctors = false;
        showInstructors = false;
    }

    /**
     * Sets the form to its start: the current class, every graded assignment and external
     * assignment of it, students only, finished records, best scores, the name columns, and no
     * user, record or question chosen. Users below proctor keep to their own records.
     */
    public void setDefault(HttpServletRequest request) {
        Context ctx = Context.getContext(request.getSession());
        ClassDTO classDTO = ctx.getClassDTO();

        showClassName = false;
        showUid = false;
        showLastName = true;
        showMi = false;
        showGivenName = true;
        showEmail = false;
        showStudentId = false;
        showStartDate = false;
        showStartTime = false;
        showEndDate = false;
        showEndTime = false;
        showNumAttempts = false;
        showDuration = false;
        showExtraData = false;
        showAsgnNumStudents = false;
        showAsgnNumAttempts = false;
        showAsgnAveNumAttempts = false;
        showAsgnAveScore = false;
        showAsgnMedian = false;
        showAsgnTotalPoints = false;
        showStudents = true;
        showProctors = false;
        showInstructors = false;
        gradingStyle = 0;
        resultType = 0;
        active = 1;
        numberOfRows = DEFAULT_NUMBER_OF_ROWS;
        sort = null;
        dateRangeStart = null;
        dateRangeEnd = null;
        userId = null;
        trId = 0;
        quGroup = -1;
        quRef = -1;
        uid = ctx.getRole().atLeast(Role.PROCTOR) ? null : ctx.getUser().getUid();

        List<Long> asgns = new ArrayList<Long>();
        List<Long> externals = new ArrayList<Long>();
        if (classDTO != null) {
            classSelection = new Long[] { Long.valueOf(classDTO.getCid()) };
            ClassConf cc = SystemConf.getClassConf(classDTO);
            for (Assignment asgn : cc.getAssignments(new ArrayList<Assignment>())) {
                if (asgn != null && Constants.GRADEBOOK_MODE_LIST.contains(asgn.getMode())) {
                    asgns.add(asgn.getAssignmentDTO().getId());
                }
            }
            try {
                for (ExternalAssignmentDTO dto : ServiceFactory.externalAssignmentService().findByClass(classDTO.getCid())) {
                    externals.add(dto.getId());
                }
            } catch (ServiceProviderException e) {
                // the table then shows no external assignments
            }
        } else {
            classSelection = new Long[0];
        }
        assignmentSelection = asgns.toArray(new Long[0]);
        externalSelection = externals.toArray(new Long[0]);
    }

    /**
     * Gets the chosen external assignments of a class; chosen ids of other classes are left out.
     */
    public List<ExternalAssignmentDTO> getExternalAssignmentDTOSelection(ClassDTO classDTO) {
        List<ExternalAssignmentDTO> list = new ArrayList<ExternalAssignmentDTO>();
        List<Long> selection = Arrays.asList(getExternalSelection());
        if (selection.isEmpty()) {
            return list;
        }
        try {
            for (ExternalAssignmentDTO dto : ServiceFactory.externalAssignmentService().findByClass(classDTO.getCid())) {
                if (selection.contains(Long.valueOf(dto.getId()))) {
                    list.add(dto);
                }
            }
        } catch (ServiceProviderException e) {
            // an empty selection is returned
        }
        return list;
    }

    /**
     * The role ids (Role ordinals) whose users the tables show. With no role box checked, the
     * UNSET id is given, which no member holds, so the list is never empty.
     */
    public Integer[] getRoleIds() {
        List<Integer> roles = new ArrayList<Integer>();
        if (showStudents) {
            roles.add(Role.STUDENT.getRoleOrdinal());
        }
        if (showProctors) {
            roles.add(Role.PROCTOR.getRoleOrdinal());
        }
        if (showInstructors) {
            roles.add(Role.INSTRUCTOR.getRoleOrdinal());
        }
        if (roles.isEmpty()) {
            roles.add(Role.UNSET.getRoleOrdinal());
        }
        return roles.toArray(new Integer[0]);
    }

    /**
     * @return the selected class ids, never null
     */
    public Long[] getClassSelection() {
        return classSelection == null ? new Long[0] : classSelection;
    }

    public void setClassSelection(Long[] classSelection) {
        this.classSelection = classSelection;
    }

    /**
     * @return the selected assignment ids, never null
     */
    public Long[] getAssignmentSelection() {
        return assignmentSelection == null ? new Long[0] : assignmentSelection;
    }

    /**
     * Splits a selection: negative ids are external assignments, stored negated in the external
     * selection; the others are assignments. {5, -3} gives assignments {5} and externals {3}.
     */
    public void setAssignmentSelection(Long[] assignmentSelection) {
        List<Long> asgn = new ArrayList<Long>();
        List<Long> ext = new ArrayList<Long>();
        if (assignmentSelection != null) {
            for (Long l : assignmentSelection) {
                if (l == null) {
                    continue;
                }
                if (l.longValue() < 0) {
                    ext.add(Long.valueOf(-l.longValue()));
                } else {
                    asgn.add(l);
                }
            }
        }
        this.externalSelection = ext.toArray(new Long[0]);
        this.assignmentSelection = asgn.toArray(new Long[0]);
    }

    /**
     * @return the selected external assignment ids, never null
     */
    public Long[] getExternalSelection() {
        return externalSelection == null ? new Long[0] : externalSelection;
    }

    public void setExternalSelection(Long[] externalSelection) {
        this.externalSelection = externalSelection;
    }

    /**
     * @return the start of the date range at 00:00 of its day, or null/0 for no bound
     */
    public Long getDateRangeStart() {
        if (dateRangeStart == null || dateRangeStart.longValue() == 0) {
            return dateRangeStart;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(dateRangeStart.longValue()));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public void setDateRangeStart(Long dateRangeStart) {
        this.dateRangeStart = dateRangeStart;
    }

    /**
     * @return the end of the date range at 23:59:59.999 of its day, or null/0 for no bound
     */
    public Long getDateRangeEnd() {
        if (dateRangeEnd == null || dateRangeEnd.longValue() == 0) {
            return dateRangeEnd;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(dateRangeEnd.longValue()));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    public void setDateRangeEnd(Long dateRangeEnd) {
        this.dateRangeEnd = dateRangeEnd;
    }

    public boolean isShowClassName() {
        return showClassName;
    }

    public void setShowClassName(boolean showClassName) {
        this.showClassName = showClassName;
    }

    public boolean isShowUid() {
        return showUid;
    }

    public void setShowUid(boolean showUid) {
        this.showUid = showUid;
    }

    public boolean isShowLastName() {
        return showLastName;
    }

    public void setShowLastName(boolean showLastName) {
        this.showLastName = showLastName;
    }

    public boolean isShowMi() {
        return showMi;
    }

    public void setShowMi(boolean showMi) {
        this.showMi = showMi;
    }

    public boolean isShowGivenName() {
        return showGivenName;
    }

    public void setShowGivenName(boolean showGivenName) {
        this.showGivenName = showGivenName;
    }

    public boolean isShowEmail() {
        return showEmail;
    }

    public void setShowEmail(boolean showEmail) {
        this.showEmail = showEmail;
    }

    public boolean isShowStudentId() {
        return showStudentId;
    }

    public void setShowStudentId(boolean showStudentId) {
        this.showStudentId = showStudentId;
    }

    public boolean isShowStartDate() {
        return showStartDate;
    }

    public void setShowStartDate(boolean showStartDate) {
        this.showStartDate = showStartDate;
    }

    public boolean isShowStartTime() {
        return showStartTime;
    }

    public void setShowStartTime(boolean showStartTime) {
        this.showStartTime = showStartTime;
    }

    public boolean isShowEndDate() {
        return showEndDate;
    }

    public void setShowEndDate(boolean showEndDate) {
        this.showEndDate = showEndDate;
    }

    public boolean isShowEndTime() {
        return showEndTime;
    }

    public void setShowEndTime(boolean showEndTime) {
        this.showEndTime = showEndTime;
    }

    public boolean isShowNumAttempts() {
        return showNumAttempts;
    }

    public void setShowNumAttempts(boolean showNumAttempts) {
        this.showNumAttempts = showNumAttempts;
    }

    public boolean isShowDuration() {
        return showDuration;
    }

    public void setShowDuration(boolean showDuration) {
        this.showDuration = showDuration;
    }

    /**
     * True when the statistics rows are shown above the table.
     */
    public boolean isShowExtraData() {
        return showExtraData;
    }

    public void setShowExtraData(boolean showExtraData) {
        this.showExtraData = showExtraData;
    }

    public boolean isShowAsgnNumStudents() {
        return showAsgnNumStudents;
    }

    public void setShowAsgnNumStudents(boolean showAsgnNumStudents) {
        this.showAsgnNumStudents = showAsgnNumStudents;
    }

    public boolean isShowAsgnNumAttempts() {
        return showAsgnNumAttempts;
    }

    public void setShowAsgnNumAttempts(boolean showAsgnNumAttempts) {
        this.showAsgnNumAttempts = showAsgnNumAttempts;
    }

    public boolean isShowAsgnAveNumAttempts() {
        return showAsgnAveNumAttempts;
    }

    public void setShowAsgnAveNumAttempts(boolean showAsgnAveNumAttempts) {
        this.showAsgnAveNumAttempts = showAsgnAveNumAttempts;
    }

    public boolean isShowAsgnAveScore() {
        return showAsgnAveScore;
    }

    public void setShowAsgnAveScore(boolean showAsgnAveScore) {
        this.showAsgnAveScore = showAsgnAveScore;
    }

    public boolean isShowAsgnMedian() {
        return showAsgnMedian;
    }

    public void setShowAsgnMedian(boolean showAsgnMedian) {
        this.showAsgnMedian = showAsgnMedian;
    }

    public boolean isShowAsgnTotalPoints() {
        return showAsgnTotalPoints;
    }

    public void setShowAsgnTotalPoints(boolean showAsgnTotalPoints) {
        this.showAsgnTotalPoints = showAsgnTotalPoints;
    }

    public boolean isShowStudents() {
        return showStudents;
    }

    public void setShowStudents(boolean showStudents) {
        this.showStudents = showStudents;
    }

    public boolean isShowProctors() {
        return showProctors;
    }

    public void setShowProctors(boolean showProctors) {
        this.showProctors = showProctors;
    }

    public boolean isShowInstructors() {
        return showInstructors;
    }

    public void setShowInstructors(boolean showInstructors) {
        this.showInstructors = showInstructors;
    }

    /**
     * 0 shows scores, 1 percentages, 2 letters.
     */
    public int getGradingStyle() {
        return gradingStyle;
    }

    public void setGradingStyle(int gradingStyle) {
        this.gradingStyle = gradingStyle;
    }

    /**
     * Which attempts the tables show: 0 the best, 1 the average, 2 the last, 3 the first; 4, 5 and
     * 6 every attempt, best, last or first one first.
     */
    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    /**
     * The record state looked for: 0 in progress, 1 finished, 2 waiting for grading, 3 any.
     */
    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    /**
     * Rows per page; 0 shows every row on one page.
     */
    public int getNumberOfRows() {
        return numberOfRows;
    }

    public void setNumberOfRows(int numberOfRows) {
        this.numberOfRows = numberOfRows;
    }

    /**
     * The sort key of the table shown.
     */
    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * The start of a login, surname, given name or student id the tables look for.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The login of the user chosen for the detail screens.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The test record chosen for the detail screens.
     */
    public long getTrId() {
        return trId;
    }

    public void setTrId(long trId) {
        this.trId = trId;
    }

    /**
     * The question group chosen; -1 for any.
     */
    public int getQuGroup() {
        return quGroup;
    }

    public void setQuGroup(int quGroup) {
        this.quGroup = quGroup;
    }

    /**
     * The question of the group chosen; -1 for any.
     */
    public int getQuRef() {
        return quRef;
    }

    public void setQuRef(int quRef) {
        this.quRef = quRef;
    }
}
