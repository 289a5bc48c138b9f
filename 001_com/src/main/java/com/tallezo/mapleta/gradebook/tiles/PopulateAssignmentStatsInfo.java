/*
 * Builds the columns and rows of an assignment statistics table for a Tiles view, using the user
 * and filters chosen in the search form. execute first makes one ColumnNameBean per selected
 * assignment, naming its properties colN, colNpolicy and colNdate. It then fills LazyDynaBean rows
 * whose properties use those same names. addRows adds max, average and count rows for the user
 * and, when the viewer's role in the class is at least proctor, a second set for the whole class;
 * a final row holds each assignment's total points. hideStats and enforcePolicy decide, for
 * viewers below proctor, when a cell shows an availability notice instead of a value.
 */
package com.tallezo.mapleta.gradebook.tiles;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gradebook.logic.ColumnNameBean;
import com.tallezo.mapleta.gradebook.logic.LetterGradePolicy;
import com.tallezo.mapleta.gradebook.logic.data.DataWrapper;
import com.tallezo.mapleta.gradebook.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.gradebook.IGradeBookServiceProvider;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreScoreCountDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;
import com.tallezo.mapleta.utilities.struts.ActionUtils;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.LazyDynaBean;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

/**
 * Populate the assignment statistics table. The table has one column for
 * each of the assignments selected; its rows hold the max, average and count
 * of scores, followed by the total points of each assignment.
 */
public class PopulateAssignmentStatsInfo extends ControllerSupport
{
    private static final int ASSIGNMENT_INDEX = 0;
    private static final int AVG_INDEX = 1;
    private static final int MAX_INDEX = 2;
    private static final int COUNT_INDEX = 3;

    public void execute(ComponentContext tileContext, 
                        HttpServletRequest req, 
                        HttpServletResponse response, 
                        ServletContext servletContext)
    throws Exception
    {
        ViewSearchForm vsf = (ViewSearchForm) req.getSession().getAttribute("viewSearchForm"); 
        UserDTO userDTO = ServiceFactory.profileService().findProfileByUid(vsf.getUid());    
        Context cxt = Context.getContext(req.getSession(false));
        ClassDTO classDTO = cxt.getClassDTO();
        // The order of this array fixes each assignment's column index, and every row below walks
        // the same array so that index i always means column "col" + i.
        AssignmentDTO asgnList[] = vsf.getAssignmentDTOSelection(classDTO);
        
        List<ColumnNameBean> tableColumnNameList = new ArrayList<ColumnNameBean>();
        
        // Create the table columns
        for (int i=0; i<asgnList.length; i++) {
        	AssignmentDTO asgn = asgnList[i];
            // For the third selected assignment, i is 2, giving the properties "col2",
            // "col2policy" and "col2date".
            String columnName = new StringBuilder("col").append(i).toString();
            ColumnNameBean cnb = new ColumnNameBean();
            cnb.setPropertyName(columnName);
            cnb.setTitle(asgn.getName());
            cnb.setAssignmentId(asgn.getId());
            // These policy and date names must match what enforcePolicy builds from the same
            // column name, or the view would not find the notice.
            cnb.setPolicy(new StringBuilder(columnName).append("policy").toString());
            cnb.setDate(new StringBuilder(columnName).append("date").toString());
            tableColumnNameList.add(cnb);
        }

        
        List tableDataList = new ArrayList();

        req.getLocale();
        IGradeBookServiceProvider gbkService =
            ServiceFactory.gradeBookService();
                
        // Dyna beans will populate table columns.
        // The rows are max, average and count for the student and, for
        // proctors and above, for the class.  The last row is the total
        // points of each assignment.
               
        // We want only the maxScore, averageScore and count of measures
        List<IdScoreScoreCountDTO> list;
        // Per-user max, average and count, filtered by the form's role ids, date range and active
        // setting.
        list = gbkService.getMaxAndAvgAssignmentScoresByUser(userDTO.getId(), classDTO.getCid(), 
        		vsf.getRoleIds(), ActionUtils.getDate(vsf.getDateRangeStart()),
        		ActionUtils.getDate(vsf.getDateRangeEnd()), vsf.getActive());
        // addRows reads labels by position: 0 for the max row, 1 for the average row, 2 for the
        // count row.
        String labels[] = new String[] {
            "label.assignmentStats.max_score",
            "label.assignmentStats.avg_score",
            "label.assignmentStats.count_score",
        };
        addRows(list, asgnList, labels, tableDataList, cxt);
        
        // Class-wide rows are added only when the viewer's role in this class is at least proctor;
        // they use the same filters but no user id.
        if (cxt.getRoleInClass(classDTO.getCid()).atLeast(Role.PROCTOR)) {
            list = gbkService.getMaxAndAvgAssignmentScores(classDTO.getCid(), vsf.getRoleIds(), ActionUtils.getDate(vsf.getDateRangeStart()),
            		ActionUtils.getDate(vsf.getDateRangeEnd()), vsf.getActive());
            labels = new String[] {
                "label.assignmentStats.class_max_score",
                "label.assignmentStats.class_avg_score",
                "label.assignmentStats.class_count_score",
            };
            addRows(list, asgnList, labels, tableDataList, cxt);
        }
        
        // Done with class data.  Now we'll add the total number of
        // points for each assignment.
        
        ClassConf cc = 
            SystemConf.getClassConf(classDTO);
        // One row is shared by every column; its name is set on each pass to the same label.
        DynaBean pointsRow = new LazyDynaBean();
        for (int i=0; i<asgnList.length; i++) {
            AssignmentDTO asgnDTO = asgnList[i];
            String columnName = new StringBuilder("col").append(i).toString();
            pointsRow.set("name", MessageUtils.getMessage("label.assignmentStats.total_points"));
            Assignment asgn = cc.getAssignment(asgnDTO);
            // Proctors and above always see the total; others see it only when hideStats allows,
            // and otherwise enforcePolicy may set a notice instead.
            if (cxt.getRole().atLeast(Role.PROCTOR) || !hideStats(asgn)) {
                pointsRow.set(columnName, asgn.getTotal());
            }
            else {
                enforcePolicy(pointsRow, columnName, asgn);
            }
        }
        // Added after the user and class rows, so it is always the last row of the table.
        tableDataList.add(pointsRow);
        tileContext.putAttribute("tableColumnNameList", tableColumnNameList);
        tileContext.putAttribute("tableDataList", tableDataList);
    }
    
    /**
     * Appends three rows (max, average, count) to tableDataList and fills one cell per selected
     * assignment from the list, matched by assignment id.
     */
    private void addRows(List<IdScoreScoreCountDTO> list,
                         AssignmentDTO[] asgnList, 
                         String labels[], 
                         List tableDataList,
                         Context ctx)
    {
        LetterGradePolicy letterGradePolicy = LetterGradePolicy.getPolicy();
        // Transfer the DTO list into a HashMap
        Map<Long, IdScoreScoreCountDTO> dataIndexTable = new HashMap<Long, IdScoreScoreCountDTO>();
        // If two entries share an id, the later one replaces the earlier.
        for (IdScoreScoreCountDTO data : list) {
            dataIndexTable.put(data.getId(), data);
        }
        
        // Make identifying row for these items.
        DynaBean avgRow = new LazyDynaBean();
        DynaBean maxRow = new LazyDynaBean();
        DynaBean countRow = new LazyDynaBean();
        
        maxRow.set("name", MessageUtils.getMessage(labels[0]));
        avgRow.set("name", MessageUtils.getMessage(labels[1]));
        countRow.set("name", MessageUtils.getMessage(labels[2]));

        // Rows are appended max, average, count, whatever order they were created in.
        tableDataList.add(maxRow);
        tableDataList.add(avgRow);
        tableDataList.add(countRow);
        ClassDTO classDTO = ctx.getClassDTO();
        ClassConf cc = SystemConf.getClassConf(classDTO);

        for (int i=0; i<asgnList.length; i++) {
            AssignmentDTO asgnDTO = asgnList[i];
            
            IdScoreScoreCountDTO dto = dataIndexTable.get(asgnDTO.getId());
            String columnName = new StringBuilder("col").append(i).toString();
            Assignment asgn = cc.getAssignment(asgnDTO);
            // For viewers below proctor with hidden stats, no value is set; the cell gets only
            // what enforcePolicy writes, which may be nothing.
            if (!ctx.getRole().atLeast(Role.PROCTOR) && hideStats(asgn)) {
                enforcePolicy(avgRow, columnName, asgn);
                enforcePolicy(maxRow, columnName, asgn);
                enforcePolicy(countRow, columnName, asgn);
            }
            else if (dto != null) {
                // Average and max are wrapped with the assignment so the view can get a percentage
                // and letter grade, while the count is stored as a plain number.
                double score = dto.getAverageScore();
                avgRow.set(columnName, new StudentGradeStatsWrapper(letterGradePolicy,
                                                                    asgn,
                                                                    score));
                score = dto.getMaxScore();
                maxRow.set(columnName, new StudentGradeStatsWrapper(letterGradePolicy,
                                                                    asgn,
                                                                    score));
                countRow.set(columnName, dto.getCount());
            }
            else {
                // No results: display zero scores and a count of zero.
                StudentGradeStatsWrapper zeroWrapper = new StudentGradeStatsWrapper(letterGradePolicy,
                                                                                    asgn,
                                                                                    0.0);
                // The same zero wrapper serves both rows, since it holds no per-row state.
                avgRow.set(columnName, zeroWrapper);
                maxRow.set(columnName, zeroWrapper);
                countRow.set(columnName, 0);
            }
        }
    }

    /**
     * Returns true if assignment stats shouldn't be visible.
     */
    private boolean hideStats(Assignment asgn) {
        // Stats are hidden only for delayed-feedback assignments: until the effective restrict
        // date when one exists, and with no end when none does; a null assignment is never hidden.
        boolean hide = false;
        if (asgn != null && asgn.isDelayedFeedback()) {
            if (asgn.hasEffectiveRestrictFeedbackDate()) {
                hide = new Date().before(asgn.getEffectiveRestrictFeedbackDate());
            }
            else {
                hide = true;
            }
        }
        return hide;
    }

    private void enforcePolicy(DynaBean dynaBean, String columnName, Assignment asgn) {
        // Writes a notice only when the stats are hidden and a restrict date exists; a hidden
        // assignment with no such date leaves its cell with no properties at all.
        if (hideStats(asgn) && asgn.hasEffectiveRestrictFeedbackDate()) {
            dynaBean.set(new StringBuilder(columnName).append("policy").toString(), "unavailable_until");
            dynaBean.set(new StringBuilder(columnName).append("date").toString(), asgn.getEffectiveRestrictFeedbackDate());
        }
    }

    /**
     * Presents a fixed score as grade data: completion status and attempts are always 1, duration
     * 0, dates null and total points 0.0, so only score, percentage and letter grade vary.
     */
    static class StudentGradeStatsWrapper implements DataWrapper
    {
        private LetterGradePolicy letterGradePolicy;
        Assignment asgn;
        private double score;

        public StudentGradeStatsWrapper(LetterGradePolicy letterGradePolicy,
                                        Assignment asgn,
                                        double score)
        {
            this.letterGradePolicy = letterGradePolicy;
            this.asgn = asgn;
            this.score = score;
        }

        public int getCompletionStatus()
        {
            return 1;
        }

        public Long getDuration()
        {
            return new Long(0);
        }

        public Date getEnd() { return null; }
        
        public String getLetterGrade()
        {
            // The letter grade is taken from the percentage, so a zero-total assignment passes NaN
            // to the policy.
            return letterGradePolicy.getGrade(getPercentage());
        }

        public int getNumAttempts()
        {
            return 1;
        }

        public double getPercentage()
        {
            // A zero total yields NaN, which the letter grade policy shows as no grade; otherwise
            // a score of 7 on a total of 10 gives 0.7, which is also what the policy receives.
            return asgn.getTotal().doubleValue() == 0.0
                ? Double.NaN
                : getScore()/asgn.getTotal().doubleValue();
        }

        public double getScore()
        {
            return score;
        }

        public Date getStart() { return null; }
        /**
         * Total points are reported as 0.0 here even though getPercentage divides by the
         * assignment's real total.
         */
        public double getTotalPoints() {
            return 0.0;
        }
    }
}
