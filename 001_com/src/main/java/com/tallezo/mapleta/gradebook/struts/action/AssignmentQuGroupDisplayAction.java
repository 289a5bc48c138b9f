package com.tallezo.mapleta.gradebook.struts.action;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gradebook.logic.AssignmentQuRef;
import com.tallezo.mapleta.gradebook.logic.GradebookRequest;
import com.tallezo.mapleta.gradebook.logic.GradebookRequestedRecords;
import com.tallezo.mapleta.gradebook.logic.LetterGradePolicy;
import com.tallezo.mapleta.gradebook.logic.OrderedListTabulator;
import com.tallezo.mapleta.gradebook.logic.data.DataWrapper;
import com.tallezo.mapleta.gradebook.logic.data.DataWrapperFactory;
import com.tallezo.mapleta.gradebook.logic.data.EmptyDataWrapper;
import com.tallezo.mapleta.gradebook.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.gradebook.IGradeBookServiceProvider;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.session.Context;

import gateway.Assignment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action for the assignment question group display in the gradebook.
 */
public class AssignmentQuGroupDisplayAction extends Action {
	
	private static Log log = LogFactory.getLog(AssignmentQuGroupDisplayAction.class);

	/*
	 * the offsets within the assignment question group fetching query, 
	 */
	private static final int QUERY_QU_GROUP = 0;
	private static final int QUERY_USER_ID = 1;
	private static final int QUERY_SUM_GRADES = 2;
	private static final int QUERY_TR_ID = 3;
	private static final int QUERY_TR_SCORE = 4;
	private static final int QUERY_SUM_WEIGHTINGS = 5;
	private static final int QUERY_COUNT_TR = 6;
	private static final int QUERY_TR_START = 7;
	private static final int QUERY_TR_DURATION = 8;
	private static final int QUERY_TR_ACTIVE = 9;
	private static final int BEST_SCORE_QUERY_LENGTH = 10;
	private static final int AVG_SCORE_QUERY_LENGTH = 3;
	
	/*
	 * Data extractor used to build the cartesian space of question group coordinates
	 */
	private static class AssignmentDataExtractor implements OrderedListTabulator.DataExtractor{
		
		private long asgnId; // this assignment's id
		
		AssignmentDataExtractor(long asgnId){
			this.asgnId = asgnId; 
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see com.tallezo.mapleta.gradebook.logic.OrderedListTabulator.DataExtractor#getPrimarySortKey(java.lang.Object)
		 */
		public Object getPrimarySortKey(Object x) {
			// Rows are positional arrays indexed by the QUERY_ offsets. The key pairs this
			// extractor's assignment id with the row's question group, so rows group by question
			// group first and by user second.
			Object[] data = (Object[])x;

			Integer questionGroup = (Integer)data[QUERY_QU_GROUP];  // get the question group
			return new AssignmentQuRef(this.asgnId, questionGroup);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.tallezo.mapleta.gradebook.logic.OrderedListTabulator.DataExtractor#getSecondarySortKey(java.lang.Object)
		 */
		public Object getSecondarySortKey(Object x) {
			Object[] data = (Object[]) x;

			// The user id column is read as an Integer and widened, so the secondary key is always
			// a boxed Long, whatever the column type.
			long userId = (Integer) data[QUERY_USER_ID];

			return userId;
		}
	}
		
	/*
	 * Class to wrap a group of students performance data and package it
	 * in an interface that is data source agnostic
	 */
	static class QuGroupDataWrapperFactory implements DataWrapperFactory {

		static class AvgQuGroupDataWrapper extends EmptyDataWrapper{

			Object[] data;
			LetterGradePolicy policy;
			
			private AvgQuGroupDataWrapper(Object[] data, LetterGradePolicy policy) {
				this.data  = data;
				this.policy = policy;
			}
			
			@Override
			public double getScore() {
				// A missing row or a null sum both count as a score of 0.
				if (data == null)
					return 0;

				// Null value in AVG. If data set right
				// join null in value causes error
				Double d = (Double) data[QUERY_SUM_GRADES];
				return (d == null) ? 0 : d;
			}

			/**
			 * This returns a fraction, not a value out of 100. For example, a score of 7 over a
			 * total weighting of 10 gives 0.7, and that fraction is what the letter grade policy
			 * receives. The division is done in double, so a zero total yields NaN or Infinity
			 * rather than an exception.
			 */
			@Override
			public double getPercentage() {
				if (data == null)
					return 0;

				double score = getScore();
				
				// quick bit of nastiness, some of our returning SQL returns Long
				// for the total weighting, other replies Integer
				int total = data[QUERY_SUM_WEIGHTINGS] instanceof Integer ? (Integer) data[QUERY_SUM_WEIGHTINGS] :
					((Long) data[QUERY_SUM_WEIGHTINGS]).intValue();

				return score  / (double) total;
			}
			
			@Override
			public int getCompletionStatus() {
				// Average rows carry no active flag, so they always report 3, whether or not data
				// is present.
				return 3;
			}
			
			@Override
			public double getTotalPoints() {
				// the total weighting may come back as Integer or Long
				return ((Number) data[QUERY_SUM_WEIGHTINGS]).doubleValue();
			}

			@Override
			public String getLetterGrade() {
				return policy.getGrade(getPercentage());
			}

			public int getNumAttempts() {
				return data == null ? 0 : ((Long)data[QUERY_COUNT_TR]).intValue();
			}
			
			public Long getDuration() {
				return data == null ? 0 : ((Long) data[QUERY_TR_DURATION]);
			}
		}
		
		/**
		 * This wrapper adds attempt timing and active state on top of the average wrapper. Its
		 * completion status is 0 with no row, 2 for an active attempt and 1 otherwise.
		 */
		static class QuGroupDataWrapper extends AvgQuGroupDataWrapper{
			private QuGroupDataWrapper(Object[] data, LetterGradePolicy policy) {
				super(data, policy);
			}

			@Override
			public int getCompletionStatus() {
				if (data == null)
					return 0;

				boolean active = (Boolean) data[QUERY_TR_ACTIVE];
				return active ? 2 : 1;
			}
			
			@Override
			public Date getStart() {
				return data == null ? null : (Date) data[QUERY_TR_START];
			}

			@Override
			public Date getEnd() {
				if (data == null)
					return null;

				// The end is the start plus a duration taken in milliseconds. A start of 10:00:00
				// with a duration of 90000 gives 10:01:30.
				Date start = (Date) data[QUERY_TR_START];
				Long duration = (Long) data[QUERY_TR_DURATION];

				return new Date(start.getTime() + duration);
			}
			
			@Override
			public int getNumAttempts() {
				return data == null ? 0 : ((Long)data[QUERY_COUNT_TR]).intValue();
			}
		}
		
		/**
		 * The style follows the result type chosen in executeUncached. Style 1 (the average query)
		 * gets the average wrapper, and styles 0, 2 and 3 get the per-attempt wrapper. A null row
		 * or an unknown style gives an EmptyDataWrapper, so callers never see null.
		 */
		public DataWrapper getDataWrapper(int style, Object[] data, LetterGradePolicy policy) {
			
			if (data == null)
				return new EmptyDataWrapper();
			
			switch (style) {
			case 0: case 2: case 3:
				return new QuGroupDataWrapper(data, policy);
			case 1:
				return new AvgQuGroupDataWrapper(data, policy);
			default:
				return new EmptyDataWrapper();
			}
		}
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		long actionStartTime = System.currentTimeMillis();
		// saved for the JSPs to make their own elapsed calculations
		request.setAttribute("gradebook.action.startTime", actionStartTime);

		log.debug("Assignment Details action starting");

		HttpSession session = request.getSession();
		
		GradebookRequest gradebookRequest = new GradebookRequest(request);
		
		// remember if we need to clear the cache 
		if (gradebookRequest.isCacheClearing())
			session.setAttribute("gradebook.assignmentDetailsRecordsCache", null);
		
		GradebookRequestedRecords gradebookRecords = (GradebookRequestedRecords) session
				.getAttribute("gradebook.assignmentDetailsRecordsCache");

		// The cached path never queries the gradebook again. It only swaps in the new request and
		// reuses the tabulator built on the first call. A changed result type or date range
		// therefore shows the old rows until a cache-clearing request drops the session entry.
		if (gradebookRecords == null) {
			
			// This is the first time this type of query has been received.  Do things the long way
			gradebookRecords = new GradebookRequestedRecords(gradebookRequest);
			// Only this path fills the cache. It stores the tabulator in gradebookRecords, which
			// was created here, but nothing in this action writes gradebookRecords back to the
			// session.
			executeUncached(mapping, (ViewSearchForm) form, request, response, gradebookRecords);
						
		} else {
			
			// Something is already stored, so reuse the cached tabulator
			// instead of querying the DB again
			
			// set new request
			gradebookRecords.setGradebookRequest(gradebookRequest);
			executeCached(mapping, (ViewSearchForm) form, request, response, gradebookRecords);
		}

		long elapsedTime = System.currentTimeMillis() - actionStartTime;

		log.debug(String.format("Complete, elapsed = %.1f secs", Double.valueOf(elapsedTime / 1000.0)));

		return mapping.findForward("success");
	}
	
	private void executeUncached(ActionMapping mapping, ViewSearchForm vsf, HttpServletRequest request,
			HttpServletResponse response, GradebookRequestedRecords gradebookRecords) {
		Context cxt = Context.getContext(request.getSession(false));

		// Get the Assignment Button clicked on.
		AssignmentDTO asgnDTO = null;
		try {
			asgnDTO = ServiceFactory.assignmentService().findById(vsf.getAssignmentId());
		} catch (ServiceProviderException e) {
			e.printStackTrace();
		}
		// Something went wrong. Are you on the Assignments Tab?
		if (asgnDTO == null) {
			// This falls back to the first selected assignment when the direct lookup fails or
			// finds nothing.
			long id = vsf.getAssignmentSelection()[0];
			try {
				asgnDTO = ServiceFactory.assignmentService().findById(id);
			} catch (ServiceProviderException e) {
				throw new IllegalStateException("Unable to load assignment " + id, e);
			}
			if (asgnDTO == null)
				throw new IllegalStateException("Assignment not found: " + id);
		}

		long stepStartTime = System.currentTimeMillis();

		// Run our chosen summary query based on request result type. These queries return
		// essentially a flat list of question groups as a 2D sorted resultset, the
		// ordered list tabulator takes those data records and sorts them to give us
		// a cartesian space, holding questiongroup/studentID data ordered by question group
		// and then by student.
		IGradeBookServiceProvider gbkService = ServiceFactory.gradeBookService();
		// The list starts empty. If the chosen query throws, the request fails rather than
		// showing an empty grid.
		List<Object[]> list = new ArrayList<Object[]>();
		// Result type 1 runs the average query, types 2 and 3 run the last-score query, and any
		// other value runs the best-score query.
		switch (vsf.getResultType()) {
		case 1:
			try {
				list = gbkService.getAverageQuestionGroupScore(vsf.getDateRangeStart(), vsf.getDateRangeEnd(),
						vsf.getActive(), asgnDTO.getId(), cxt.getClassDTO().getCid());
			} catch (ServiceProviderException e) {
				throw new IllegalStateException("Unable to load question group scores", e);
			}
			break;
		case 2:
		case 3:
			try {
				list = gbkService.getLastQuestionGroupScore(vsf.getDateRangeStart(), vsf.getDateRangeEnd(),
						vsf.getActive(), asgnDTO.getId(), cxt.getClassDTO().getCid());
			} catch (ServiceProviderException e) {
				throw new IllegalStateException("Unable to load question group scores", e);
			}
			break;
		default:
			try {
				list = gbkService.getBestQuestionGroupScore(vsf.getDateRangeStart(), vsf.getDateRangeEnd(),
						vsf.getActive(), asgnDTO.getId(), cxt.getClassDTO().getCid());
			} catch (ServiceProviderException e) {
				throw new IllegalStateException("Unable to load question group scores", e);
			}
			break;
		}

		/*
		 * Debug info about the request
		 */
		if (log.isDebugEnabled()) {
			log.debug("Processing " + asgnDTO.getName() + " in class " + cxt.getClassDTO().getName()
					+ " showing results type " + vsf.getResultType());
		}

		log.debug(String.format("Assignment questions loaded, %.1f secs, count = %,d", (System.currentTimeMillis()
				- stepStartTime)
				/ 1000.0, list.size()));

		/*
		 * Create a new ordered list tabulator using the data extractor for a sorter
		 * and the assembled list of question data as its raw material.
		 */
		AssignmentDataExtractor ext = new AssignmentDataExtractor(asgnDTO.getId());
		OrderedListTabulator tab = new OrderedListTabulator(ext, list);

		/*
		 * Need to make a list of references to each question, this will allow
		 * us to draw all question nodes in the display.  Need to make one for 
		 * each question group of the assignment.
		 */
		List<AssignmentQuRef> asgnQuRefList = new ArrayList<AssignmentQuRef>();
		Assignment asgn = SystemConf.getClassConf(cxt.getClassDTO()).getAssignment(asgnDTO);

		// One reference is made per question group index, from 0 to size minus 1. Groups with no
		// rows still get a display node. The references use the same assignment id and group
		// number as the extractor's primary keys.
		for (int i = 0; i < asgn.size(); ++i) {
			asgnQuRefList.add(new AssignmentQuRef(asgnDTO.getId(), i));
		}

		// Store the assignment we are viewing for the JSP
		vsf.setAssignmentSelection(new Long[] { Long.valueOf(asgnDTO.getId()) });

		// and store it in the request
		request.setAttribute("gradebook_tabulator", tab);
		
		// we also want it in the gradebook records cache
		gradebookRecords.setOrderedListTabulator(tab);
		
		// Store the QuRef List for the JSP
		request.setAttribute("assignment_qu_ref_list", asgnQuRefList);
		request.setAttribute("data_wrapper_factory", new QuGroupDataWrapperFactory());
		request.setAttribute("follow_on_action", 2);

		// need to store the current assignment for the retrieval JSP
		request.setAttribute("asgn", asgnDTO);
	}

	private void executeCached(ActionMapping mapping, ViewSearchForm vsf, HttpServletRequest request,
			HttpServletResponse response, GradebookRequestedRecords gradebookRecords) {
		
		Context cxt = Context.getContext(request.getSession(false));

		// if it managed to get this far within the class, we already have the assignment
		long assignmentId = (long) vsf.getAssignmentSelection()[0];
		
		AssignmentDTO asgnDTO = null;
		
		try {
			asgnDTO = ServiceFactory.assignmentService().findById(assignmentId);
		} catch (ServiceProviderException e) {
			throw new IllegalStateException("Unable to load assignment " + assignmentId, e);
		}
		
		/*
		 * Need to make a list of references to each question, this will allow
		 * us to draw all question nodes in the display.  Need to make one for 
		 * each question group of the assignment.
		 */
		List<AssignmentQuRef> asgnQuRefList = new ArrayList<AssignmentQuRef>();
		Assignment asgn = SystemConf.getClassConf(cxt.getClassDTO()).getAssignment(asgnDTO);

		for (int i = 0; i < asgn.size(); ++i) {
			asgnQuRefList.add(new AssignmentQuRef(asgnDTO.getId(), i));
		}

		// Store the assignment we are viewing for the JSP
		vsf.setAssignmentSelection(new Long[] { Long.valueOf(asgnDTO.getId()) });

		// and store it in the request
		request.setAttribute("gradebook_tabulator", gradebookRecords.getOrderedListTabulator());
		
		// Store the QuRef List for the JSP
		request.setAttribute("assignment_qu_ref_list", asgnQuRefList);
		// The request attributes set here match the ones set by the uncached path, so the JSP sees
		// the same keys whichever path ran.
		request.setAttribute("data_wrapper_factory", new QuGroupDataWrapperFactory());
		request.setAttribute("follow_on_action", 2);

		// need to store the current assignment for the retrieval JSP
		request.setAttribute("asgn", asgnDTO);
	}
}
