/*
 * Builds a bean that describes one assignment for a Struts Tiles view, and attaches it, with the
 * class and the graph data, to the tile and the request. The tile controller's execute reads the
 * search form from the session and the assignment DTO from the request. It then resolves the
 * gateway Assignment through the class configuration and hands it to the AssignmentInfoBean
 * constructor. That constructor turns the assignment's settings into key strings and formatted
 * dates through private setters. Afterwards execute adds attempt, score and active-count figures
 * through the bean's public setters.
 */
package com.tallezo.mapleta.gradebook.tiles;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gradebook.logic.GradebookUtil;
import com.tallezo.mapleta.gradebook.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.testrecord.ITestRecordServiceProvider;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountCountScoreDTO;
import com.tallezo.mapleta.session.Context;

import gateway.Assignment;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

/**
 * Tile controller whose execute expects a "viewSearchForm" attribute in the session and an "asgn"
 * AssignmentDTO in the request before it runs.
 */
public class AssignmentInfo
    extends ControllerSupport
{
    /**
     * Inner class to hold all of the Assignment Information
     */
    public class AssignmentInfoBean
    {
        private String name;
        private String type;
        private String passFail;
        private String start;
        private String end;
        /**
         * Starts as an empty string rather than null, so an assignment with neither start nor end
         * date still yields a non-null time zone value.
         */
        private String timezone = "";
        private String ansFeedback;
        private String cmtFeedback;
        private String grdReport;
        private String dlydFeedback;
        private String showHints;
        private String display;
        private String timeLimit;
        private String restrictions;
        private String restrictString;
        private Date lastModified;
        private int time;
        private int quPerPage;
        private int passingScore;
        /**
         * Filled from the assignment's raw total, while total holds its regular total.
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

		/**
		 * Leaves every field at its default; only the constructor that takes an Assignment derives
		 * the display values.
		 */
		public AssignmentInfoBean() 
        {
        }
        /**
         * @param asgn Assignment representation of an assignment
         */      
        @SuppressWarnings("unchecked") 
        public AssignmentInfoBean(Assignment asgn) 
        {
            // The default instance formats date and time in the SHORT style of the default locale;
            // setting the system time zone makes start and end match the zone name that
            // setTimeZone stores.
            DateFormat df = DateFormat.getInstance();
            df.setTimeZone(SystemConf.getTimeZone());

            setName(asgn.getName());
            setType(asgn);
            setPassFail(asgn);
            setStart(asgn.getStart(), df);
            setEnd(asgn.getEnd(), df);
            // Takes the same start and end dates only to test them for null; the zone name itself
            // comes from SystemConf, not from the assignment.
            setTimeZone(asgn.getStart(), asgn.getEnd());
            setAnsFeedback(asgn.getFeedbackPolicy());
            setCmtFeedback(asgn.getFeedbackPolicy());
            setGrdReport(asgn.getFeedbackPolicy());
            setDlydFeedback(asgn.getFeedbackPolicy());
            setShowHints(asgn);
            // Both display and quPerPage come from the same per-page value; display only records
            // whether it was -1.
            setDisplay(asgn.getQuPerPage());
            setQuPerPage(asgn.getQuPerPage());
            setTime(asgn.getTimeLimit());
            setTimeLimit(asgn.isTimeLimited());          
            setPassingScore(asgn.getPassingScore());

            setTotal(asgn.getTotal());
            setOriginalTotal(asgn.getRawTotal());
            setLastModified(asgn.getLastModified());
            // getRestrictionString appends the restriction text into the buffer, so one call
            // supplies both the raw text and the key chosen from it.
            StringBuffer buffer = new StringBuffer();
            asgn.getRestrictionString(buffer);
            setRestrictString(buffer.toString());
            setRestrictions(buffer.toString());
        }
        public int getPassingScore() {
        	return this.passingScore;
        }
        private void setPassingScore(int ps) {
        	this.passingScore = ps;
        }
        public Double getTotal() {
        	return this.total;
        }
        private void setTotal(Double total) {
        	this.total = total;
        }
        public Double getOriginalTotal() {
        	return this.originalTotal;
        }
        private void setOriginalTotal(Double total) {
        	this.originalTotal = total;
        }
        public Date getLastModified() {
        	return this.lastModified;
        }
        public void setLastModified(Date date) {
        	this.lastModified = date;
        }
        public String getType() {
            return type;
        }
        private void setType(Assignment asgn) 
        {
        	// Reworkability only matters for unproctored mode and start authorization only for
        	// proctored mode; the other modes map straight to one key each.
        	Assignment.Mode mode = asgn.getMode();

        	if (mode == Assignment.Mode.PRACTICE) {
        		type = "AssignmentInfoBean.type.practice.msg";
        	}
        	else if (mode == Assignment.Mode.UNPROCTORED) {
        		if (asgn.isReworkable()) {
        			type = "AssignmentInfoBean.type.unproctored_reworkable.msg";
        		}
        		else {
        			type = "AssignmentInfoBean.type.unproctored_not_reworkable.msg";
        		}
        	}
        	else if (mode == Assignment.Mode.PROCTORED) {
        		if (asgn.isStartAuthorizationRequired()) {
        			type = "AssignmentInfoBean.type.proctored_pre_auth.msg";
        		}
        		else {
        			type = "AssignmentInfoBean.type.proctored_no_auth.msg";
        		}
        	}
        	else if (mode == Assignment.Mode.MASTERY) {
        		type = "AssignmentInfoBean.type.mastery.msg";
        	}
        	else if (mode == Assignment.Mode.TUTORIAL) {
        		type = "AssignmentInfoBean.type.tutorial.msg";
        	}
        	else {
        		// Any mode not matched above, including a null mode, falls through to the unset
        		// key.
        		type = "AssignmentInfoBean.type.unset.msg";
        	}

        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getPassFail() {
            return passFail;
        }
        private void setPassFail(Assignment assignment) {
            // The passing score is checked against the assignment total; for example a passing
            // score of 80 on a total of 50 gives the error key, and 50 on 50 gives the level key.
            if(assignment.isPassFail()) {
            	Double total = assignment.getTotal();
            	if (assignment.getPassingScore() > total) {
            		passFail = "AssignmentInfoBean.passfail.error.msg";
            	}
            	else {
            		passFail = "AssignmentInfoBean.passfail.level.msg";
            	}
            }
            else {
                passFail = "AssignmentInfoBean.passfail.not.msg";
            }
        }
        public String getStart() {
            return start;
        }
        public String getEnd() {
            return end;
        }
        private void setStart(Date start, DateFormat df) {
            // A missing date stays null instead of being formatted, so the view can tell an
            // open-ended window from a set one.
            this.start = (null == start) ? null : df.format(start);
        }
        private void setEnd(Date end, DateFormat df) {
            this.end = (null == end) ? null : df.format(end);
        }
        public String getTimeZone() {
            return timezone;
        }
        private void setTimeZone(Date start, Date end) {
            // The zone name is stored when either bound exists; with both missing it keeps its
            // initial empty string.
            if ((null != start) || (null != end)) {
                timezone = SystemConf.getTimeZone().getDisplayName();
            }
        }
        public String getAnsFeedback() {
            return ansFeedback;
        }
        private void setAnsFeedback(Assignment.FeedbackPolicy fbPolicy) {
            // Answer policy codes 0 to 3 each select one key; any other code leaves an empty
            // string.
            switch (fbPolicy.getAnswerPolicy()) {
                case 0: 
                    ansFeedback = "AssignmentInfoBean.ansFeedback.always.msg";
                    break;
                case 1: 
                    ansFeedback = "AssignmentInfoBean.ansFeedback.correct_response.msg";
                    break;
                case 2: 
                    ansFeedback = "AssignmentInfoBean.ansFeedback.incorrect_response.msg";
                    break;
                case 3: 
                    ansFeedback = "AssignmentInfoBean.ansFeedback.never.msg";
                    break;
                default:
                    ansFeedback = "";
                    break;
            }
        }
        public String getCmtFeedback() {
            return cmtFeedback;
        }
        private void setCmtFeedback(Assignment.FeedbackPolicy fbPolicy) {
            // Uses the same 0 to 3 code layout as the answer policy, but reads the comment policy.
            switch (fbPolicy.getCommentPolicy()) {
                case 0: 
                    cmtFeedback = "AssignmentInfoBean.cmtFeedback.always.msg";
                    break;
                case 1: 
                    cmtFeedback = "AssignmentInfoBean.cmtFeedback.correct_response.msg";
                    break;
                case 2: 
                    cmtFeedback = "AssignmentInfoBean.cmtFeedback.incorrect_response.msg";
                    break;
                case 3: 
                    cmtFeedback = "AssignmentInfoBean.cmtFeedback.never.msg";
                    break;
                default:
                    cmtFeedback = "";
                    break;
            }
        }
        public String getDlydFeedback() {
            return dlydFeedback;
        }
        private void setDlydFeedback(Assignment.FeedbackPolicy fbPolicy) 
        {
            // Only a delayed-feedback policy gets a key; otherwise the field is an empty string
            // rather than null.
            if (fbPolicy.isDelayedFeedback()) {
                dlydFeedback = "AssignmentInfoBean.dlydFeedback.show.msg";
            }
            else {
                dlydFeedback = "";
            }
        }
        public String getGrdReport() {
            return grdReport;
        }
        private void setGrdReport(Assignment.FeedbackPolicy fbPolicy) {
            // Unlike hints and delayed feedback, both outcomes here store a key.
            if (!fbPolicy.isGradeReported()) {
                grdReport = "AssignmentInfoBean.grdReport.no_show.msg";
            }
            else {
                grdReport = "AssignmentInfoBean.grdReport.show.msg";
            }
        }
        public String getShowHints() {
            return showHints;
        }
        private void setShowHints(Assignment assignment) {
            if(assignment.isHintsShown()) {
                showHints = "AssignmentInfoBean.showHints.show.msg";
            }
            else {
                showHints = "";
            }
        }
        public String getDisplay() {
            return display;
        }
        private void setDisplay(int quPerPage) {
            // A per-page value of -1 selects the error key; every other value, including 0,
            // selects the show key.
            if(quPerPage == -1) {
                display = "AssignmentInfoBean.display.error.msg";
            }
            else {
                display = "AssignmentInfoBean.display.show.msg";
            }
        }
        public int getQuPerPage() 
        {
            return quPerPage;
        }
        private void setQuPerPage(int qpp) 
        {
            this.quPerPage = qpp;
        }
        public int getTime() {
            return time;
        }
        private void setTime(int time) {
            this.time = time;
        }
        public String getTimeLimit() {
            return timeLimit;
        }
        /**
         * Records only whether a limit applies; the limit itself is kept separately in time.
         */
        private void setTimeLimit(boolean timed) {
            if(timed) {
                timeLimit = "AssignmentInfoBean.timeLimit.limit.msg";
            }
            else {
                timeLimit = "AssignmentInfoBean.timeLimit.no_limit.msg";
            }
        }
        public String getRestrictions() {
            return restrictions;
        }
        public void setRestrictions(String restrictions) {
            // Blank or null text leaves the field unchanged, so it stays null when the assignment
            // has no restrictions; otherwise it holds the show key, while restrictString holds the
            // actual text.
            if ((restrictions != null) && !(restrictions.trim().length() == 0)) { 
                String text = "AssignmentInfoBean.restrictions.show.msg";
                this.restrictions = text;
            }
        }
        public String getRestrictString() {
            return restrictString;
        }
        public void setRestrictString(String restrictString) {
            this.restrictString = restrictString;
        }
		public double getAvgNumAttempts() {
			return avgNumAttempts;
		}
		public void setAvgNumAttempts(double avgNumAttempts) {
			this.avgNumAttempts = avgNumAttempts;
		}
		public double getClassAvg() {
			return classAvg;
		}
		/**
		 * Accepts a boxed value, while execute always passes a primitive it has already computed.
		 */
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
    /**
     * Action called from tiles.
     */
    @SuppressWarnings("unchecked")
	public void execute(ComponentContext tileContext, 
            HttpServletRequest request, 
            HttpServletResponse response, 
            ServletContext servletContext)
    throws Exception
    {
        // The session form supplies the result type, role ids and other filters that every
        // statistic below is computed with.
        ViewSearchForm vsf = (ViewSearchForm)request.getSession().getAttribute("viewSearchForm");
        AssignmentDTO asgnDTO = (AssignmentDTO)request.getAttribute("asgn");
        ClassDTO classDTO = Context.getContext(request.getSession(false)).getClassDTO();
        tileContext.putAttribute("classDTO", classDTO);
        // The DTO only identifies the assignment; its settings are read from the gateway
        // Assignment returned by the class configuration.
        Assignment asgn = SystemConf.getClassConf(classDTO).getAssignment(asgnDTO);
        AssignmentInfoBean infoBean = new AssignmentInfoBean(asgn);
        ITestRecordServiceProvider trService = ServiceFactory.testRecordService();
        // Averages for the graph are computed with the form's result type and role ids, and are
        // handed to the request untouched.
        List<Double> data = GradebookUtil.getAssignmentAverages(classDTO, 
    		asgnDTO, 
    		vsf.getResultType(), 
    		vsf.getRoleIds());
        int userCount = GradebookUtil.getUserCount(classDTO.getCid(), vsf);
        // The map is keyed by assignment id, and only the entry for this assignment is used.
        Map<Long, IdCountCountScoreDTO> attemptMap = GradebookUtil.getAttemptMap(classDTO.getCid(), asgnDTO.getId(), vsf);
        int numAttempts = 0;
        double avgNumAttempts = 0;
        double classAvg = 0;
        // With no entry for this assignment, the attempt count, average attempts and class average
        // all stay 0.
        IdCountCountScoreDTO dto = attemptMap.get(asgnDTO.getId());
        if(dto != null)  {
	        numAttempts = GradebookUtil.getNumAttempts(dto);
	        // The user count computed above, with the same form filters, is the divisor basis for
	        // the average number of attempts.
	        avgNumAttempts = GradebookUtil.getAverageNumAttempts(dto, userCount, vsf);
	        classAvg = GradebookUtil.getAverageScore(dto);
        }
        // The active count comes from the test record service by assignment and class, separately
        // from the attempt map.
        infoBean.setActiveCount(trService.getActiveCountByAssignment(asgnDTO.getId(), classDTO.getCid()));
        infoBean.setAvgNumAttempts(avgNumAttempts);
        infoBean.setNumAttempts(numAttempts);
        infoBean.setClassAvg(classAvg);
        tileContext.putAttribute("infoBean", infoBean);
        // The graph data goes into the request, while the bean and class go into the tile context.
        request.setAttribute("assignment_graph_data", data);
     }
}
