/*
 * Builds the rows of an assignment results table as a Tiles controller: one row per user, or under
 * result type 3 one row per user attempt, with one column per question reference, plus a row total
 * and a date span. execute keeps a GradebookRequestedRecords in the session under a fixed key, and
 * calls executeUncached to refill it only while it reports dirty. It then sorts the records and
 * publishes them as the tile attribute "pager". executeUncached reads the search form from the
 * session, and the tabulator, reference list and data wrapper factory from request attributes. It
 * loads users through the profile service, appends column descriptors, and fills one dynamic bean
 * per row with wrappers made by the factory.
 */
package com.tallezo.mapleta.gradebook.tiles;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gradebook.logic.AssignmentQuRef;
import com.tallezo.mapleta.gradebook.logic.ColumnNameBean;
import com.tallezo.mapleta.gradebook.logic.GradebookPager;
import com.tallezo.mapleta.gradebook.logic.GradebookRequest;
import com.tallezo.mapleta.gradebook.logic.GradebookRequestedRecords;
import com.tallezo.mapleta.gradebook.logic.LetterGradePolicy;
import com.tallezo.mapleta.gradebook.logic.OrderedListTabulator;
import com.tallezo.mapleta.gradebook.logic.data.DataWrapper;
import com.tallezo.mapleta.gradebook.logic.data.DataWrapperFactory;
import com.tallezo.mapleta.gradebook.logic.data.EmptyDataWrapper;
import com.tallezo.mapleta.gradebook.logic.data.TotalDataWrapper;
import com.tallezo.mapleta.gradebook.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.profiles.IProfileServiceProvider;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import gateway.Assignment;
import gateway.QuestionGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.LazyDynaBean;
import org.apache.commons.beanutils.LazyDynaMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

/**
 * Populates the tiles attribute "pager" (a GradebookPager) with the data needed to render the assignment results 
 * table.
 *
 * Expects the following request attributes to be set beforehand:
 *  	"gradebook_tabulator" 	- of type com.tallezo.mapleta.gradebook.logic.OrderedListTabulator
 *  	"assignment_qu_ref_list"- of type java.util.List<AssignmentQuRef>
 * 		"data_wrapper_factory" 	- of type com.tallezo.mapleta.gradebook.logic.data.DataWrapperFactory
 *      "follow_on_action"		- of type Integer. The action to set for the link on each referred column. 
 *      
 * The GradebookRequestedRecords object is cached in the session, together with the original request parameters
 * preserved in a GradebookRequest object, and is only rebuilt when it is marked dirty.
 */
public class PopulateAssignmentTable extends ControllerSupport {
 
    private static Log log = LogFactory.getLog(PopulateAssignmentTable.class);
     

    /**
     * Small helper class holding the start and end question dates of a table row.
     *
     */
	public class QuestionDate {
		/**
		 * Each row sets start from the last column wrapper whose start is non-null, and end from
		 * the last one whose end is non-null and whose completion status is not 2.
		 */
		private Date start = null;
		private Date end = null;
		
		public QuestionDate () {}
		public QuestionDate(Date start, Date end) {
			this.start = start;
			this.end = end;
		}
		
		
		public Date getEnd() {
			return end;
		}
		public void setEnd(Date end) {
			this.end = end;
		}
		public Date getStart() {
			return start;
		}
		public void setStart(Date start) {
			this.start = start;
		}
		
	}
		
	/**
	 * Builds (or reuses the cached) table records, sorts them and publishes a pager over them.
	 *   
	 * @param tileContext
	 * @param request
	 * @param response
	 * @param servletContext
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@Override
    public void execute(ComponentContext tileContext, HttpServletRequest request, HttpServletResponse response,
            ServletContext servletContext) throws Exception {
		
		log.debug("Starting");

		long controllerStartTime = System.currentTimeMillis();
		
        // Creates the session if needed, so executeUncached's getSession(false) later finds one.
        HttpSession session = request.getSession();
        
        // The cache key is fixed, so every request in this session shares one records object until
        // it is marked dirty.
        GradebookRequestedRecords records = (GradebookRequestedRecords)session.getAttribute("gradebook.assignmentDetailsRecordsCache");
        if (records == null) {
        	// The GradebookRequest captures this request's parameters only when the cache entry is
        	// first created.
        	records = new GradebookRequestedRecords(new GradebookRequest(request));
        	session.setAttribute("gradebook.assignmentDetailsRecordsCache", records);
        }
        
        // Dirty is cleared only after executeUncached returns, so a build that throws leaves the
        // flag set and the next request tries again.
        if (records.isDirty()) {
        	executeUncached(tileContext, request, response, servletContext, records);
        	records.setDirty(false);
        }
                
        // Sorting runs on every request, whether the rows were just built or taken from the cache.
        records.sort();
        
        GradebookPager pager = new GradebookPager(records); 
        
		tileContext.putAttribute("pager", pager);
	    long elapsedTime = System.currentTimeMillis() - controllerStartTime;
	    log.debug(String.format("Complete, total time = %.1f secs, table rows = %,d", 
	    					elapsedTime/1000.0, records.getRecords().size()));
    }

	
	private void executeUncached(ComponentContext tileContext, HttpServletRequest request, HttpServletResponse response,
            ServletContext servletContext, GradebookRequestedRecords records) throws Exception {
		
        long stepStartTime = System.currentTimeMillis();
        request.getLocale();
		// The search form supplies the user-list mode, role ids, filters, result type and action
		// id used below.
		ViewSearchForm vsf = (ViewSearchForm)request.getSession().getAttribute("viewSearchForm");
		
		AssignmentDTO asgnDTO = (AssignmentDTO)request.getAttribute("asgn");
		Context cxt = Context.getContext(request.getSession(false));
		ClassDTO classDTO  = cxt.getClassDTO();
		// The gateway Assignment for this class supplies the question groups and the assignment
		// total.
		Assignment asgn = SystemConf.getClassConf(classDTO).getAssignment(asgnDTO);					
		
        OrderedListTabulator tab = (OrderedListTabulator)request.getAttribute("gradebook_tabulator");

        
		List<AssignmentQuRef> asgnQuRefList = (List<AssignmentQuRef>)request.getAttribute("assignment_qu_ref_list");
        
	    long elapsedTime = System.currentTimeMillis() - stepStartTime;
	    log.debug(String.format("Assignment '%s' loaded, step time = %.1f sec", asgn.getName(), elapsedTime/1000.0));
	    stepStartTime = System.currentTimeMillis();
        
        // get users for this class, role
        List<UserDTO> userList = new ArrayList<UserDTO>();
        
        IProfileServiceProvider profileService = ServiceFactory.profileService();
        String role = (String)tileContext.getAttribute("role");
        /* Students only get a user list when showing students is enabled */
        if(!(role.equals(Role.STUDENT.toString())) || vsf.isShowStudents()) {
            // Mode 1 finds users with grades for this one assignment, within the form's date range
            // and active flag; every other mode finds active users by role and filter.
            switch(vsf.getUserList()) {
            case 1:
            	Long[] asgns = {asgnDTO.getId()};
            	userList = profileService.findUsersWithGrades(classDTO.getCid(), 
            			asgns, vsf.getRoleIds(), vsf.getUserFilter(), vsf.getDateRangeStart(), vsf.getDateRangeEnd(), vsf.getActive());
            	break;
    		default:
    			userList = profileService.findActiveUsersByRole(classDTO.getCid(), vsf.getRoleIds(), vsf.getUserFilter());
    			break;
            }
        }

        elapsedTime = System.currentTimeMillis() - stepStartTime;
	    log.debug(String.format("Users loaded, step time = %.1f sec, count = %,d", elapsedTime/1000.0, userList.size()));
	    stepStartTime = System.currentTimeMillis();
        
        // this builds the array of 'col%n' column ids, where each item represents an aqr
        String columnNames[] = new String[asgnQuRefList.size()];
        ColumnNameBean cnb;
        
        // The sum of all column points becomes the records' total score.
        int totalTotalPoints = 0;
        for (int i = 0; i < asgnQuRefList.size(); i++) {

        	// Gives names col0, col1 and so on, matching each reference's list index; they become
        	// both descriptor property names and row bean properties.
        	String columnName = new StringBuilder("col").append(i).toString();
			columnNames[i] = columnName;
			
			AssignmentQuRef aqr = (AssignmentQuRef)asgnQuRefList.get(i);
			QuestionGroup qG = asgn.getQuestionGroup(aqr.getQuGroup());
	        
        	cnb = new ColumnNameBean();
			cnb.setPropertyName(columnName);
			cnb.setTitle(aqr.toString());
			cnb.setActionId((Integer)request.getAttribute("follow_on_action"));
			cnb.setAssignmentId(aqr.getAssignmentId());
			cnb.setQuGroup(aqr.getQuGroup());
			cnb.setQuGroupSize(qG.size());
			
			// A negative quRef in a multi-question group is a whole-group column worth select
			// times weighting, for example 3 × 2 = 6 points. A non-negative quRef picks one
			// question worth the weighting.
			if (qG.size() > 1) {
				cnb.setQuRef(aqr.getQuRef());

				if (aqr.getQuRef() < 0) {
					cnb.setQuMode("Question Group");
					cnb.setTotalPoints(qG.getSelect() * qG.getWeighting());

				} else  {
					cnb.setQuMode(qG.get(aqr.getQuRef()).getQuestion().getMode());
					cnb.setTotalPoints(qG.getWeighting());

				}
			} else {
				// A single-question group always uses question 0.
				cnb.setQuRef(0);
				cnb.setQuMode(qG.get(0).getQuestion().getMode());
				cnb.setTotalPoints(qG.getWeighting());
			}
			
			totalTotalPoints += cnb.getTotalPoints();


			// Descriptors are appended to the records' own list, which the table view reads for
			// headings and links.
			records.getTaColumnDescriptors().add(cnb);
			
		}        
               
        Double points = 0.0;
        
        // points is the denominator of every row's total. Action 1 uses the assignment total; any
        // other action uses the first reference's group, select times weighting, which requires at
        // least one reference.
        if (vsf.getActionID() == 1) {
			points = asgn.getTotal();
        } else {
			QuestionGroup qG = asgn.getQuestionGroup(asgnQuRefList.get(0).getQuGroup());
			points = (double) qG.getSelect() * qG.getWeighting();
        }  

        records.setTotalScore(totalTotalPoints);
        
	    elapsedTime = System.currentTimeMillis() - stepStartTime;
		log.debug(String.format("Table columns organized, step time = %.1f sec", elapsedTime/1000.0));
	    stepStartTime = System.currentTimeMillis();
	    
        // prepare the data for the table
        LazyDynaMap tableRowBeanClass = new LazyDynaMap();
        
        // start and end are declared without a type
        tableRowBeanClass.add("start", (Class)null);
        tableRowBeanClass.add("end", (Class)null);
        
        // set the names of the defined columns from the above outer loop 
        for (int i = 0; i < columnNames.length; i++) {
        	tableRowBeanClass.add(columnNames[i], String.class);
        }

		// Rows are added directly to the records' list, so they live in the session cache.
		List tableRowDataList = records.getRecords();

        // The letter grade policy is passed to each wrapper and to the row totals.
        LetterGradePolicy policy = LetterGradePolicy.getPolicy();
        
        DataWrapperFactory dwf = (DataWrapperFactory)request.getAttribute("data_wrapper_factory");
           
        DataWrapper dw;
        // 1-based attempt index, only used when listing all attempts (result type 3)
        int attempt  = 0;
        
        // The iterator can step back with previous(), so under result type 3 one user may yield
        // several consecutive rows.
        for(ListIterator iter = userList.listIterator();iter.hasNext();) {
        	// Example under result type 3: a user with counts 2 and 1 in two columns. The first
        	// visit has attempt 1, and count 2 > 1 sets moreAttempts. The second visit has attempt
        	// 2, column 1 gets no data, and attempt resets to 0, giving two rows.
        	attempt++;
        	
        	UserDTO uDTO = (UserDTO)iter.next();
        	// Each row bean shares the dynamic class built above, so the column and date
        	// properties already exist.
        	DynaBean dbean = new LazyDynaBean(tableRowBeanClass);
        	dbean.set("uid", uDTO.getUid());
        	dbean.set("givenName", uDTO.getGivenName());
        	dbean.set("mi", uDTO.getMi());
        	dbean.set("sn", uDTO.getSn());
        	dbean.set("email", uDTO.getEmail());
        	dbean.set("studentId", uDTO.getStudentID());

        	double total = 0.0;
 
        	dw = null;
        	
        	QuestionDate qDate = new QuestionDate();
        	
        	
        	// numAttempts defaults to 0; each column with data overwrites it, so the last such
        	// column's count is kept.
        	dbean.set("numAttempts", 0);
        	boolean notAttempted = true;
        	boolean moreAttempts = false;
        		
        	for (int j = 0; j < asgnQuRefList.size(); j++) {
        		
        		Object data[] = (Object[])null;
        		
        		// The cell count matters only for result type 3; other types take the single
        		// tabulated entry for the cell.
        		int count = tab.getCountByRowCol(uDTO.getId(), asgnQuRefList.get(j));

            	if (vsf.getResultType() == 3) {
            		if (attempt <= count) {
            			List dataList = (List)tab.getAttemptsByRowCol(uDTO.getId(), asgnQuRefList.get(j));
                		data = (Object[]) dataList.get(attempt - 1);
            		}
            		if (attempt < count) {
            			moreAttempts = true;
            		}
        		} else {
            		data = (Object[]) tab.getByRowCol(uDTO.getId(), asgnQuRefList.get(j));	                		
                }
        		
        		// Cells without data still get a wrapper from the factory, so every column
        		// property is set.
        		dw = dwf.getDataWrapper(vsf.getResultType(), data, policy);

        		dbean.set(columnNames[j], dw);

        		if (data != null) {
        			notAttempted = false;
        			if (dw != null) {
        				if (dw.getStart() != null) {
        					qDate.setStart(dw.getStart());
        				}
        				// A wrapper with completion status 2 never updates the end date.
        				if (dw.getCompletionStatus() != 2 && dw.getEnd() != null) {
        					qDate.setEnd(dw.getEnd());
        				}		            			
        				dbean.set("numAttempts", dw.getNumAttempts());
        			}		            		
        		}		                			
    			// The row total adds the score of every column's wrapper, attempted or not.
    			total += dw.getScore();
        		
        	}
        	
    		// A row with no data in any column shows an empty score instead of a total over
    		// points.
    		if (notAttempted) {
    			dbean.set("score", new EmptyDataWrapper());
    		} else {
    			TotalDataWrapper tdw = new TotalDataWrapper(total, points, policy);
    			dbean.set("score", tdw);
    		}
        	dbean.set("date", qDate);
        	
	            // revisit the same user for the next attempt
	            if (moreAttempts) {
	            	// Stepping back makes the next loop pass return the same user, with attempt
	            	// one higher.
	            	iter.previous();
	            } else {
	            	// Resetting here means the next user starts again at attempt 1.
	            	attempt = 0;
	            }
	            // The row is added whichever way the iterator moved, so each loop pass produces
	            // exactly one row.
	            tableRowDataList.add(dbean);
        }
        
        // When no users were loaded, one placeholder row with empty strings and empty wrappers is
        // added, so the table still has a row to render.
        if (tableRowDataList.isEmpty()) {
        	
        	DynaBean dbean = new LazyDynaBean(tableRowBeanClass);
        	dbean.set("uid", "");
        	dbean.set("givenName", "");
        	dbean.set("mi", "");
        	dbean.set("sn", "");
        	dbean.set("email", "");
        	dbean.set("studentId", "");
        	
        	dbean.set("date", new QuestionDate());
        	dbean.set("score", new EmptyDataWrapper());

        	for (int j = 0; j < columnNames.length; j++) {
        		dbean.set(columnNames[j], new EmptyDataWrapper());
        	}
        	
        	// weightedTotal is set only on this placeholder row, using the resource message for an
        	// empty number.
        	dbean.set("weightedTotal", MessageUtils.getMessage("label.decorator.number.empty"));
        	tableRowDataList.add(dbean);
        	
        }
        
        // the table view needs to know the role
		tileContext.putAttribute("role", cxt.getRoleName());
		elapsedTime = System.currentTimeMillis() - stepStartTime;
		// The logged count is the number of users, which under result type 3 can be smaller than
		// the number of rows added.
		log.debug(String.format("Table row data prepared, step time = %.1f sec, count = %,d", elapsedTime/1000.0, userList.size()));
		
	}


}
