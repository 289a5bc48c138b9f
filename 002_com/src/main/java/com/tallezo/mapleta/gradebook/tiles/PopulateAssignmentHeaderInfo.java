/*
 * Builds the data for the assignment header tile. It reads the search form stored in the session,
 * queries the test records of the selected user, class and assignments, and wraps each record in a
 * TRData that formats dates and grades for display. The form's active setting picks the record
 * status filter, and its grading style chooses how TRData renders grades. For roles below proctor,
 * each TRData is also marked with any delayed-feedback date. The resulting list and the caller's
 * class role are put into the tile context as trDataList and role.
 */
package com.tallezo.mapleta.gradebook.tiles;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gradebook.logic.LetterGradePolicy;
import com.tallezo.mapleta.gradebook.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.utils.TestRecordFilter;
import com.tallezo.mapleta.persistence.utils.TestRecordOrderSpec;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import gateway.Assignment;
import gateway.ClassConf;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

/**
 * This populates the assignment header tile with the test records of the
 * selected user.
 */
public class PopulateAssignmentHeaderInfo extends ControllerSupport {

    private static Log log = LogFactory.getLog(PopulateAssignmentHeaderInfo.class);

    /**
     * Display row for one test record. Names, ids and total points are copied in at construction,
     * while execute sets the feedback flags afterwards.
     */
    public static class TRData {
        /**
         * Both formatters are shared by all instances and are not thread-safe, so getGrade locks
         * each one while formatting.
         */
        private static MessageFormat percentGradeFormat = new MessageFormat("{0,number,percent}", Locale.getDefault());
        private static DecimalFormat decimalGradeFormat = new DecimalFormat("0.##");
        private TestRecordDTO trDTO;
        private int gradingStyle;
        private String assignment;
        private Long assignmentId;
        private boolean delayFeedback = false;
        private boolean showGrade = true;
        private Date delayedFeedbackDate;
        
        /**
         * Maximum points of the assignment, used as the divisor for percent and letter grades.
         */
        double totalPoints;

        private TRData(TestRecordDTO t, Assignment asgn, int gradingStyle) {
            trDTO = t;
            this.gradingStyle = gradingStyle;
            AssignmentDTO aDTO = trDTO.getAssignment();
            assignment = aDTO.getName();
            assignmentId = aDTO.getId();
            totalPoints = asgn.getTotal();
        }

        public boolean isDelayFeedback() {
            return delayFeedback;
        }

        public void setDelayFeedback(boolean delayFeedback) {
            this.delayFeedback = delayFeedback;
        }

        public boolean isShowGrade() {
            return showGrade;
        }

        public void setShowGrade(boolean showGrade) {
            this.showGrade = showGrade;
        }

        public String getAssignment() {
            return assignment;
        }

        public Long getAssignmentId() {
            return assignmentId;
        }

        public Date getStart() {
            return trDTO.getStart();
        }

        /**
         * A missing start sorts as 0, so it comes before any real start time in ascending order.
         */
        public long getSortableStart() {
            return getStart() == null ? 0 : getStart().getTime();
        }

        /**
         * Active records have no end yet. Otherwise the end is start plus duration in
         * milliseconds; for example, a start of 10:00:00 plus 90000 gives 10:01:30.
         */
        public Date getEnd() {
            if (trDTO.isActive()) {
                return null;
            } else {
                return new Date(trDTO.getStart().getTime() + trDTO.getDuration());
            }
        }

        /**
         * Unfinished records sort as Long.MAX_VALUE, placing them after every finished record in
         * ascending order.
         */
        public long getSortableEnd() {
            return (getEnd() == null ? Long.MAX_VALUE : getEnd().getTime());
        }

        public Long getDuration() {
            return trDTO.getDuration();
        }

        public double getScore() {
            return trDTO.getScore();
        }

        /**
         * Style 1 gives a percent, 2 a letter and any other value the raw score with up to two
         * decimals. For example, score 7 of 8 gives 0.875 and "88%" in an English locale, and a
         * raw 7.456 gives "7.46". A zero total yields 0% or, as a letter, the empty grade.
         */
        public String getGrade() {
            String grade = "";
            switch (gradingStyle) {
            case 1:
                double pct = (totalPoints == 0.0) ? 0.0 : getScore() / totalPoints;
                synchronized (percentGradeFormat) {
                    grade = percentGradeFormat.format(new Object[] { Double.valueOf(pct) });
                }
                break;
            case 2:
                pct = (totalPoints == 0.0) ? Double.NaN : getScore() / totalPoints;
                grade = LetterGradePolicy.getPolicy().getGrade(pct);
                break;
            default:
                synchronized (decimalGradeFormat) {
                    grade = decimalGradeFormat.format(getScore());
                }
            }
            return grade;
        }

        public Long getId() {
            return trDTO.getId();
        }

        public boolean isFullyGraded() {
            return trDTO.isFullyGraded();
        }

        public Date getDelayedFeedbackDate() {
            return delayedFeedbackDate;
        }

        public void setDelayedFeedbackDate(Date delayedFeedbackDate) {
            this.delayedFeedbackDate = delayedFeedbackDate;
        }
    }

    /**
     * Runs before the tile renders and fills the tileContext attributes the tile reads.
     */
    @Override
    public void execute(ComponentContext tileContext, HttpServletRequest req, HttpServletResponse response,
            ServletContext servletContext) throws Exception {

        // The viewSearchForm session attribute must already be set, because its uid, assignment
        // selection, active setting and grading style drive the whole query.
        ViewSearchForm vsf = (ViewSearchForm) req.getSession().getAttribute("viewSearchForm");
        UserDTO userDTO = ServiceFactory.profileService().findProfileByUid(vsf.getUid());
        Context cxt = Context.getContext(req.getSession(false));
        ClassDTO classDTO = cxt.getClassDTO();
        ClassConf cc = SystemConf.getClassConf(classDTO);
        AssignmentDTO[] asgnDTO = vsf.getAssignmentDTOSelection(classDTO);

        // Retrieve the test records
        TestRecordFilter fltr = new TestRecordFilter();
        // A value of 0 keeps active records, 1 keeps inactive ones and 2 keeps those in review.
        // Any other value adds no status filter, so records of every status are returned.
        switch (vsf.getActive()) {
        case 0:
            fltr.add(TestRecordFilter.ACTIVE);
            break;
        case 1:
            fltr.add(TestRecordFilter.INACTIVE);
            break;
        case 2:
            fltr.add(TestRecordFilter.REVIEW);
        default:
        }
        // The assignment selection, the user and the class narrow the records further.
        fltr.add(asgnDTO);
        fltr.add(userDTO);
        fltr.add(classDTO);
        // Records come back sorted by assignment order first and then, within each assignment, by
        // start time ascending.
        TestRecordOrderSpec ospec = new TestRecordOrderSpec();
        ospec.addAsc(TestRecordOrderSpec.ORDER);
        ospec.addAsc(TestRecordOrderSpec.START);

        List<TestRecordDTO> trDTOList = ServiceFactory.testRecordService().getTestRecords(fltr, ospec);

        // Marshall the test records into a list of TestRecord data items
        List<TRData> trDataList = new ArrayList<PopulateAssignmentHeaderInfo.TRData>(trDTOList.size());
        for (TestRecordDTO trDTO : trDTOList) {
            // Looks up the assignment configuration, which supplies the total points and feedback
            // settings for this record.
            Assignment asgn = cc.getAssignment(trDTO.getAssignment());
            TRData trData = new TRData(trDTO, asgn, vsf.getGradingStyle());
            
            // Proctors and higher roles are never marked. For lower roles, an assignment with
            // delayed feedback and an effective restriction date sets delayFeedback while now is
            // before that date. For example, a date of tomorrow gives true and keeps the date for
            // display.
            if ( !cxt.getRole().atLeast(Role.PROCTOR)) {
                asgn.getFeedbackPolicy();
                if ( asgn.isDelayedFeedback() && asgn.hasEffectiveRestrictFeedbackDate()) {
                    Date fb = asgn.getEffectiveRestrictFeedbackDate();
                    Date now = new Date();
                    trData.setDelayFeedback( now.before( fb));
                    trData.setDelayedFeedbackDate( fb);
                }
            }
            
            trDataList.add(trData);

        }

        // The role put into the tile is the user's role in the current class, looked up by its
        // class id rather than taken from the role used above.
        Role role = cxt.getRoleInClass(cxt.getCid());
        tileContext.putAttribute("role", role);
        tileContext.putAttribute("trDataList", trDataList);

    }

}
