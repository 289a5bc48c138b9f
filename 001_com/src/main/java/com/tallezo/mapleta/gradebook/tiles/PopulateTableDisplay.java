/*
 * Builds the rows and columns of a gradebook table for a Struts Tiles view and caches them in the
 * HTTP session. execute reuses the cached GradebookRequestedRecords unless they are marked dirty,
 * and only then calls executeUncached. executeUncached builds column descriptors and point totals,
 * then addRows fills one DynaBean per student, or one per attempt in explore mode. Each cell holds
 * a DataWrapper that adapts a test record, a projection row or an external record. After sorting,
 * execute can push the exportable cells to a course platform gradebook or an outbound web service,
 * and it hands a pager to the tile.
 */
package com.tallezo.mapleta.gradebook.tiles;

import blackboard.plugin.Gradebook;
import blackboard.plugin.datatransfer.GradeList;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.bbvista.VistaGradebook;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gradebook.displaytag.decorator.NumberDecorator;
import com.tallezo.mapleta.gradebook.displaytag.decorator.ScoreDecorator;
import com.tallezo.mapleta.gradebook.logic.ColumnNameBean;
import com.tallezo.mapleta.gradebook.logic.GradebookPager;
import com.tallezo.mapleta.gradebook.logic.GradebookRequest;
import com.tallezo.mapleta.gradebook.logic.GradebookRequestedRecords;
import com.tallezo.mapleta.gradebook.logic.GradebookUtil;
import com.tallezo.mapleta.gradebook.logic.LetterGradePolicy;
import com.tallezo.mapleta.gradebook.logic.OrderedListTabulator;
import com.tallezo.mapleta.gradebook.logic.data.DataWrapper;
import com.tallezo.mapleta.gradebook.logic.data.EmptyDataWrapper;
import com.tallezo.mapleta.gradebook.logic.data.TotalDataWrapper;
import com.tallezo.mapleta.gradebook.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.externaltestrecord.IExternalTestRecordServiceProvider;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.pm.dto.ExternalTestRecordDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.misc.IdCountCountScoreDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreCountDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.SessionManager;
import com.tallezo.mapleta.utilities.users.LastNameSortKey;
import com.tallezo.mapleta.ws.WSProperties;
import com.tallezo.mapleta.ws.outbound.factory.OutboundServiceFactory;
import com.tallezo.mapleta.ws.outbound.response.OutboundStatusResponse;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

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
 * Tiles controller whose execute runs before the gradebook tile renders; the nested wrapper and
 * sort-key classes are shared with the table decorators and sorting code.
 */
public class PopulateTableDisplay extends ControllerSupport  {
    /**
     * Adapts one TestRecordDTO and its configured Assignment to a table cell; score, percentage
     * and letter grade are all derived from the record's score and the assignment's total points.
     */
    public static class TestRecordWrapper implements DataWrapper
    {
	private LetterGradePolicy policy;
	private TestRecordDTO trDTO;
        private Assignment asgn;
        /**
         * Number of records this user has for this assignment, as counted by the tabulator in
         * addRows.
         */
        private int numAttempts;
        
        TestRecordWrapper (LetterGradePolicy p, TestRecordDTO t, Assignment a, int k)
        {
            trDTO = t;
            asgn = a;
            numAttempts = k;
            policy = p;
        }

        public double getScore() {
            return trDTO.getScore();
        }
        
        /**
         * Returns a fraction, not a percent: a score of 8 on a 10-point assignment gives 0.8,
         * which getLetterGrade passes to the policy; a zero total makes the double division
         * infinite or NaN.
         */
        public double getPercentage(){
            return this.getScore() / asgn.getTotal();
        }
        
        public String getLetterGrade(){
            return policy.getGrade(this.getPercentage());
        }

        /**
         * Status 2 marks an active attempt and 1 a finished one; both export methods send only
         * statuses 1 and 3, so in-progress attempts are never exported.
         */
        public int getCompletionStatus() {
            return trDTO.isActive() ? 2 : 1;
        }

        public Date getStart() {
            return trDTO.getStart();
        }

        /**
         * The end time is derived as start plus duration: a start at time t with a duration of
         * 90000 ms ends 90 seconds after t; an active attempt has no end yet, so null is returned.
         */
        public Date getEnd() {
            if (trDTO.isActive())
            {
        	return null;
            } else {
        	return new Date (trDTO.getStart().getTime() + trDTO.getDuration());
            }
        }

        public Long getDuration() {
            return trDTO.getDuration();
        }
        
        public int getNumAttempts()
        {
            return numAttempts;
        }
	
	public double getTotalPoints() 
	{
	    return asgn.getTotal();
	}
	
        public Assignment getAssignment()
        {
            return asgn;
        }
        
        public String getLogin ()
        {
            return trDTO.getUser().getUid();
        }
        
	public String getExternalData() {
	    return trDTO.getExternalData();
	}
        
        public Date getLastAction() {
            return trDTO.getLastAction();
        }
    }

    /**
     * Adapts an external assignment record to a cell; it has a single date used as both start and
     * end, zero duration and status 1, so every such cell counts as finished and exportable.
     */
    public static class ExternalTestRecordWrapper implements DataWrapper
    {
	private LetterGradePolicy policy;
        private ExternalTestRecordDTO trDTO;
        private ExternalAssignmentDTO asgn;
        private int numAttempts;
        
        ExternalTestRecordWrapper (LetterGradePolicy p, ExternalTestRecordDTO t, ExternalAssignmentDTO a, int k)
        {
            trDTO = t;
            asgn = a;
            numAttempts = k;
            policy = p;
        }

        public double getScore() {
            return trDTO.getScore();
        }
        
        public double getPercentage(){
            // Same fractional form as the test-record wrapper, using the external assignment's
            // total points as the divisor.
            return this.getScore() / asgn.getTotalPoints();
        }
        
        public String getLetterGrade(){
            return policy.getGrade(this.getPercentage());
        }

        public int getCompletionStatus() {
            return 1;
        }

        public Date getStart() {
            return trDTO.getDate();
        }

        public Date getEnd() {
            return trDTO.getDate();
        }

        public Long getDuration() {
            return 0L;
        }
        
        public int getNumAttempts()
        {
            return numAttempts;
        }
	
	public double getTotalPoints() 
	{
	    return asgn.getTotalPoints();
	}
	
        public ExternalAssignmentDTO getAssignment()
        {
            return asgn;
        }
        
        public String getLogin ()
        {
            return trDTO.getUser().getUid();
        }
        
	public String getExternalData() {
	    return "";
	}
	
	/**
	 * intValue truncates the Double passing score: 69.9 becomes 69; a null passing score throws
	 * NullPointerException.
	 */
	public int getPassingScore() {
            Double d = trDTO.getPassingScore();
            int passingScore = d.intValue();
            return passingScore;
	}
    }
    
    /**
     * Wraps a projection row given as an Object array: index 1 holds the UserDTO, index 2 the
     * score as a Double, and index 3 the attempt count; status 3 distinguishes these cells, and
     * they carry no dates or duration.
     */
    public static class ProjectionDataWrapper implements DataWrapper
    {
	LetterGradePolicy policy;
        private Object [] projectionData;
        private Assignment asgn;
        ProjectionDataWrapper (LetterGradePolicy p, Object [] x, Assignment a)
        {
            projectionData = x;
            asgn = a;
            policy = p;
        }
        
        public double getScore() {
	    Double score = (Double)projectionData[2];
	    // A null score in the projection is shown and totalled as 0.0.
	    return score == null ? 0.0 : score.doubleValue();
        }
        
        public double getPercentage(){
            return this.getScore() / asgn.getTotal();
        }
        
        public String getLetterGrade(){
            return policy.getGrade(this.getPercentage());
        }
        
        public int getCompletionStatus() {
            return 3;
        }

        public Date getStart() {
            return null;
        }

        public Date getEnd() {
            return null;
        }

        public Long getDuration() {
            return null;
        }
        
        public int getNumAttempts()
        {
	    // The count may arrive as either an Integer or a Long; any other type fails with
	    // ClassCastException on the Long cast.
	    return projectionData[3] instanceof Integer ?
		((Integer)projectionData[3]).intValue() :
		((Long)projectionData[3]).intValue();
        }

        public double getTotalPoints() 
        {
            return asgn.getTotal();
        }
        
        public UserDTO getUser() {
            UserDTO user = ((UserDTO) projectionData[1]);
            return user;
        }
        
        public Assignment getAssignment()
        {
            return asgn;
        }
        
        public String getLogin (){
            return this.getUser().getUid();
        }

	public String getExternalData() {
	    return "";
	}
    }


    /**
     * Request attribute under which both export methods leave the message for the view to display.
     */
    private static final String GRADE_EXPORT_RESULT = "GradeExportResult";

    private static Log log = LogFactory.getLog(PopulateTableDisplay.class);
    /**
     * Runs on every request for the tile; the costly data load happens only when the cached
     * records are dirty, while sorting and the optional export happen each time.
     */
    public void execute(ComponentContext tileContext,
            HttpServletRequest request, HttpServletResponse response,
            ServletContext servletContext) throws Exception {
	log.debug("Starting (creating gradebook student list)");
	long populateStartTime = System.currentTimeMillis();

	HttpSession session = request.getSession();
	// The cache object lives in the session under this key, so every request in the same session
	// shares it and changes to it persist between requests.
	GradebookRequestedRecords records =
	    (GradebookRequestedRecords) session.getAttribute("gradebook.basicGradebookRecordsCache");

	// first, we need to determine if we need to pull all the records, do the summary calculations, etc.
	// this may be run multiple times in the course of processing.  If we don't have anything cached or it is
	// marked as dirty, we retrieve the data.  Otherwise, we re-use the cached data

	if (records == null)
	{
	    records = new GradebookRequestedRecords (new GradebookRequest (request));
	    session.setAttribute ("gradebook.basicGradebookRecordsCache", records);
	}

	if (records.isDirty())
	{
	    executeUncached (tileContext, request, response, servletContext, records);
	    // The dirty flag is cleared only after executeUncached returns; if it throws, the records
	    // stay dirty and the next request retries the load.
	    records.setDirty (false);
	}


	// we always apply sorting, since setting the sort may have been all this page is doing, and there's
	// no point in re-executing all the data population logic.
	records.sort();
	
	ViewSearchForm vsf = (ViewSearchForm)request.getSession().getAttribute ("viewSearchForm");

	// Export runs only when the gradeexport parameter is exactly "y", and it works on the rows
	// after sorting.
	boolean doGradeExport = "y".equals (request.getParameter ("gradeexport"));
	// A platform session takes precedence; the web-service push is tried only when neither session
	// check matches and WSProperties allows pushing grade lists.
	if (SessionManager.isBBSession(request) || SessionManager.isVistaSession(request.getSession())) {
	    if (doGradeExport) {
	        recordBBGrades(request, records.getRecords());
	    }
	} else if (WSProperties.pushGradeListAllowed() && doGradeExport) {
	    recordWSGrades(request, records.getRecords());
	}

	// The pager wraps the sorted records and is published to the tile under the name "pager".
	GradebookPager pager = new GradebookPager (records);
	tileContext.putAttribute("pager", pager);
	long elapsedTime = System.currentTimeMillis() - populateStartTime;
	log.debug (String.format ("Complete, total time = %.1f secs, table rows = %,d",
				  elapsedTime / 1000., records.getRecords().size()));
    }

    /**
     * Rebuilds every row and column descriptor from the database; the three lists are cleared
     * first so that a repeated run replaces the previous content instead of appending to it.
     */
    public void executeUncached (ComponentContext tileContext,
	    HttpServletRequest request, HttpServletResponse response,
	    ServletContext servletContext,
	    GradebookRequestedRecords records) throws Exception {
	long stepStartTime = System.currentTimeMillis();
	records.getRecords().clear();
	records.getTaColumnDescriptors().clear();
	records.getExternalColumnDescriptors().clear();
	

	ViewSearchForm vsf = (ViewSearchForm)request.getSession().getAttribute ("viewSearchForm");
	OrderedListTabulator tab = (OrderedListTabulator) request.getAttribute ("gradebook_tabulator");

	Context cxt = Context.getContext(request.getSession(false));
	ClassDTO classDTO = cxt.getClassDTO();
	ClassConf cc = SystemConf.getClassConf(classDTO);
	cxt.getUser();

	// These two arrays fix the column order: regular assignments take col0 to colN-1 and external
	// ones follow, and addRows and both export methods rely on that same numbering.
	AssignmentDTO [] asgnList = vsf.getAssignmentDTOSelection (classDTO);
	ExternalAssignmentDTO [] externalList = vsf.getExternalAssignmentDTOSelection (classDTO);

	long elapsedTime = System.currentTimeMillis() - stepStartTime;
	log.debug (String.format ("Assignments loaded, step time = %.1f secs, count = %,d",
				  elapsedTime / 1000., asgnList.length));
	stepStartTime = System.currentTimeMillis();
	
	// The student list sets the row order before records.sort() is applied in execute.
	List<UserDTO> userList = GradebookUtil.getUserList (classDTO.getCid(), vsf);

	elapsedTime = System.currentTimeMillis() - stepStartTime;
	log.debug (String.format ("Student list loaded, step time = %.1f secs, count = %,d",
				  elapsedTime / 1000., userList.size()));
	stepStartTime = System.currentTimeMillis();

	// setup ColumnNameBean
	String [] columnNames = new String [asgnList.length + externalList.length];
	double totalTotalPoints = 0.0;
	double totalWeighting = 0.0;

	// Per-assignment attempt statistics keyed by assignment id; they are read only when the form
	// asks for summary data.
	Map <Long, IdCountCountScoreDTO> attemptMap = GradebookUtil.getAttemptMap (classDTO.getCid(), 
										   null,
										   vsf);

	for (int i = 0; i < asgnList.length; i++)
	{
	    ColumnNameBean cnb = new ColumnNameBean();
	    AssignmentDTO asgnDTO =  asgnList [i];
	    // The configured Assignment supplies total points and weighting, which both feed the
	    // class-wide totals set on the records.
	    Assignment asgn = cc.getAssignment (asgnDTO);
	    totalTotalPoints += asgn.getTotal();
	    totalWeighting += asgn.getWeighting();

	    // Property names are "col" plus the index, so the third assignment becomes col2; addRows
	    // sets cells under exactly these names.
	    String columnName = new StringBuilder().append ("col").append(i).toString();
	    columnNames[i] = columnName;
	    cnb.setPropertyName (columnName);

	    cnb.setTitle (asgnDTO.getName());
	    cnb.setActionId (1);
	    cnb.setAssignmentId (asgnDTO.getId());
	    // Weighting is stored as a fraction: a weighting of 25 becomes 0.25.
	    cnb.setWeighting(asgn.getWeighting() / 100.0);
	    cnb.setTotalPoints(asgn.getTotal());
	    if (vsf.showSummaryData())
	    {
		IdCountCountScoreDTO attempt = attemptMap.get (asgnDTO.getId());
		if (attempt != null)
		{
		    cnb.setNumAttempts (GradebookUtil.getNumAttempts(attempt));
		    cnb.setAveScore (GradebookUtil.getAverageScore (attempt));
		    // The average number of attempts is computed relative to the number of students in the
		    // list.
		    cnb.setAveNumAttempts (GradebookUtil.getAverageNumAttempts(attempt, userList.size(), vsf));		
		}
	    }
	    records.getTaColumnDescriptors().add(cnb);
	}

	elapsedTime = System.currentTimeMillis() - stepStartTime;
	log.debug (String.format ("Assignment columns organized, step time = %.1f secs",
				  elapsedTime / 1000.));
	stepStartTime = System.currentTimeMillis();

	IExternalTestRecordServiceProvider exTrService = ServiceFactory.externalTestRecordService();
	// Average score and record count for each external assignment in the class, indexed by id in
	// dataMap for the loop below.
	List <IdScoreCountDTO> data = exTrService.getAverageScoreAndCount (classDTO.getCid());
	Map <Long, IdScoreCountDTO> dataMap = new HashMap <Long, IdScoreCountDTO> ();
	for (IdScoreCountDTO obj : data)
	{
	    dataMap.put (obj.getId(), obj);
	}

	// External columns continue numbering after the regular ones: with 3 assignments and 2
	// external assignments they become col3 and col4.
	int counter = asgnList.length;
	for (ExternalAssignmentDTO exDTO : externalList) {

	    String columnName = new StringBuilder().append ("col").append(counter).toString();
	    columnNames[counter]= columnName;
	    totalTotalPoints += exDTO.getTotalPoints();
	    totalWeighting += exDTO.getWeighting();
	    
	    ColumnNameBean cnb = new ColumnNameBean();
	    cnb.setPropertyName (new StringBuilder().append ("col").append(counter).toString());
	    cnb.setTitle (exDTO.getName());
	    cnb.setWeighting(exDTO.getWeighting() / 100.0);
	    cnb.setTotalPoints(exDTO.getTotalPoints());
	    cnb.setAssignmentId(exDTO.getId());
	    IdScoreCountDTO scoreCount = dataMap.get (exDTO.getId());

	    int count = 0;
	    if (scoreCount != null) {
	 	count = scoreCount.getCount().intValue();	
	    }

	    // A missing map entry leaves count at 0, so the average falls back to 0 and scoreCount,
	    // which is then null, is never dereferenced.
	    cnb.setAveScore (count == 0 ? 0 : scoreCount.getScore().doubleValue());
	    cnb.setNumAttempts (count);
	    // Each external assignment is treated as a single attempt.
	    cnb.setAveNumAttempts (1);

	    records.getExternalColumnDescriptors().add(cnb);
	    counter++;
	}
	
	// we similarly can just apply it here.  If any of the tables are resorted, the 
	// total and the total weightings won't change, so its relatively safe.
	totalWeighting = totalWeighting / 100.0;
	records.setTotalScore (totalTotalPoints);
	records.setWeightedTotalScore (totalWeighting);

	elapsedTime = System.currentTimeMillis() - stepStartTime;
	log.debug (String.format ("Statistics computed, step time = %.1f secs, count = %,d",
				  elapsedTime / 1000., externalList.length));
	stepStartTime = System.currentTimeMillis();

	// Only the regular assignment columns are registered here; this map is used only for the
	// placeholder row below.
	LazyDynaMap tableRowBeanClass = new LazyDynaMap();
	for (int i = 0; i < asgnList.length; i++) {
	    tableRowBeanClass.add( columnNames[i], Object.class);    
	}
	
	// setup table rows
	List tableRowDataList = records.getRecords();
	// addRows appends directly into the cached records list that was cleared above.
	addRows (tableRowDataList, userList, asgnList, externalList, cc, totalTotalPoints, request);
	// With no rows, a single placeholder row holding empty cells keeps the table's columns
	// rendered; weightedTotal gets the empty-label message instead of a number.
	if (tableRowDataList.isEmpty()) {
	    DynaBean dbean = new LazyDynaBean(tableRowBeanClass);
	    dbean.set("uid", "");
	    dbean.set("givenName", ""); 
	    dbean.set("mi", ""); 
	    dbean.set("sn", ""); 
	    dbean.set("email", ""); 
	    dbean.set("studentId", ""); 
	    
	    for (int j = 0; j < columnNames.length; j++) {
		
		dbean.set(columnNames[j], new EmptyDataWrapper());
	    }
	    
	    dbean.set("total", new EmptyDataWrapper());
        dbean.set("weightedTotal", MessageUtils.getMessage("label.decorator.number.empty"));
	    tableRowDataList.add(dbean);
	}

	elapsedTime = System.currentTimeMillis() - stepStartTime;

	log.debug (String.format ("Table rows created, step time %.1f=  secs, table rows = %,d",
				  elapsedTime / 1000., tableRowDataList.size()));
    }

    /**
     * Builds the table rows; in explore mode (result type 3) one student can produce several
     * consecutive rows, one per attempt, by replaying the same user through the list iterator.
     */
    private void addRows(List tableRowDataList, List<UserDTO> userList, AssignmentDTO[] asgnList,
	    ExternalAssignmentDTO [] externalList, ClassConf cc, double totalTotalPoints, HttpServletRequest req) {
	
	IExternalTestRecordServiceProvider exTrService = ServiceFactory.externalTestRecordService();

	req.getLocale();

	// TODO: this actually needs to go elsewhere
	OrderedListTabulator tab = (OrderedListTabulator) req.getAttribute ("gradebook_tabulator");
	LetterGradePolicy policy = LetterGradePolicy.getPolicy();
	
	List <ExternalTestRecordDTO> externalRecords = new ArrayList <ExternalTestRecordDTO> ();
        try {
            // External records for the whole class are loaded once; on ServiceProviderException
            // the trace is printed and the empty list is kept, so every external cell becomes
            // empty.
            externalRecords = exTrService.getRecordsByClass(cc.getClassDTO().getCid());
        } catch (ServiceProviderException e) {
            e.printStackTrace();
        }
	
	// Groups external records by user; a later HashMap lookup by a UserDTO from userList finds a
	// list only when the two objects are equal under UserDTO's equals and hashCode.
	Map <UserDTO, List <ExternalTestRecordDTO> > userRecordMap = new HashMap <UserDTO, List <ExternalTestRecordDTO> >();
	for (ExternalTestRecordDTO record : externalRecords)
	{
	    UserDTO udto = record.getUser();
	    List <ExternalTestRecordDTO> recordList = userRecordMap.get (udto);
	    if (recordList == null) recordList = new ArrayList <ExternalTestRecordDTO>();
	    recordList.add (record); 
	    userRecordMap.put (udto, recordList);
	}
	
	ViewSearchForm vsf = (ViewSearchForm)req.getSession().getAttribute ("viewSearchForm");
	
	// in explore mode, we paste multiple records into the table --- each will be a separate row.
	// attempt indicates which of the records this is for that user.
	int attempt = 0;
	// Entries are stored under the Assignment's content id and looked up under the DTO id, so a
	// cache hit requires these two ids to be equal.
	SortedMap <Long, Assignment> assignmentCache = new TreeMap <Long, Assignment> ();
	
	// A ListIterator is used so that previous() can step back and produce the same user again for
	// the next attempt row.
	ListIterator iter = userList.listIterator();
	while (iter.hasNext())
	{
	    attempt++;
	    UserDTO uDTO = (UserDTO) iter.next();
	    DynaBean dbean = new LazyDynaBean(new LazyDynaMap());
	    dbean.set("uid", uDTO.getUid()); 
	    dbean.set("givenName", uDTO.getGivenName()); 
	    dbean.set("mi", uDTO.getMi()); 
	    dbean.set("sn", uDTO.getSn()); 
	    dbean.set("email", uDTO.getEmail()); 
	    dbean.set("studentId", uDTO.getStudentID()); 
	    
	    double weightedTotal = 0.0;
	    double total = 0;
	    boolean moreAttempts = false;
	    for(int j = 0; j < asgnList.length; j++)
	    {            
		AssignmentDTO aDTO = asgnList[j];
		Long assignmentDtoId = aDTO.getId();
		
		Assignment asgn;
		if (assignmentCache.containsKey (assignmentDtoId))
		{
		    asgn = assignmentCache.get (assignmentDtoId);
		} else {
		    asgn = cc.getAssignmentByContentId (aDTO.getId());
		    assignmentCache.put (asgn.getAssignmentContentId(), asgn);
		}
		Object data = null;
		// Number of records the tabulator holds for this user and assignment.
		int count = tab.getCountByRowCol (uDTO.getId(),aDTO.getId());
                
		// result type 3 is explore mode: one row per attempt
		if (vsf.getResultType() == 3)
		{
		    if (attempt <= count)
		    {
			List dataList = (List) tab.getAttemptsByRowCol (uDTO.getId(), aDTO.getId());
			data = dataList.get (attempt - 1);
		    }
		    if (attempt < count) moreAttempts = true;
		} else {
		    data = tab.getByRowCol (uDTO.getId(), aDTO.getId());
		}
		DataWrapper dw;
                // The record type decides the wrapper: full test records become TestRecordWrapper,
                // anything else is treated as a projection array, and a missing record becomes an
                // empty cell.
                if (data != null)
                {
                    if (data  instanceof TestRecordDTO)
                    {
                        int numAttempts = tab.getCountByRowCol (uDTO.getId(), aDTO.getId());
                        dw = new TestRecordWrapper (policy,(TestRecordDTO) data,asgn,numAttempts);
                    } else {
                        dw = new ProjectionDataWrapper (policy, (Object []) data, asgn);
                    }
                } else
                {
                    dw = new EmptyDataWrapper();
                }
                
		//points earned is the same for both regular and letter grading, since it is defined on the "total" column
		//the letter grading just changes the value of the symbols
		total += dw.getScore();

		// Each score is scaled by weighting over total points: 8 out of 10 with weighting 20 adds
		// 16; assignments with zero weighting add nothing, which also avoids that division.
		if(asgn.getWeighting() > 0){
		    weightedTotal += (dw.getScore() * (asgn.getWeighting()/asgn.getTotal()));
		} else{
		    weightedTotal += 0;
		} 

		String columnName = new StringBuilder().append ("col").append(j).toString();
		dbean.set (columnName, dw);
	    }
	    // External columns and totals are filled only on a user's first row; in normal mode
	    // attempt is always 1 here, because it is reset after every user.
	    if (attempt <= 1)
	    {
		List <ExternalTestRecordDTO> exTrDTOs = userRecordMap.get(uDTO);
		if (exTrDTOs == null) exTrDTOs = new ArrayList <ExternalTestRecordDTO> ();
	
		//Put external assignment scores in cell of pasted records.
		int counter = asgnList.length;
		for (ExternalAssignmentDTO exDTO : externalList) {
		    ExternalTestRecordDTO exTrDTO = null;
		    // The first record whose assignment id matches the column's external assignment is
		    // used.
		    for (ExternalTestRecordDTO exTr : exTrDTOs)
		    {
			if (exTr.getAssignment().getId() == exDTO.getId())
			{
			    exTrDTO = exTr;
			    break;
			}
		    }
		    DataWrapper dw;
		    if (exTrDTO == null) 
		    {
			dw = new EmptyDataWrapper();
		    }
		    else
		    {
			// External cells always report a single attempt, and their scores add to both totals.
			dw = new ExternalTestRecordWrapper (policy, exTrDTO, exDTO, 1);
			total += exTrDTO.getScore();
			if(exDTO.getWeighting() > 0){
			    weightedTotal += (exTrDTO.getScore() * (exDTO.getWeighting()/exDTO.getTotalPoints()));
			}
			else{
			    weightedTotal += 0;
			}
		    }
		    String columnName = new StringBuilder().append ("col").append(counter).toString();
		    dbean.set (columnName, dw);
		    counter++;
		}
		// The total cell compares points earned with totalTotalPoints, which includes the external
		// assignments' points.
		TotalDataWrapper tdw = new TotalDataWrapper (total, totalTotalPoints, policy);
		dbean.set("total", tdw);
		// The weighted total is stored as a raw double, unlike later attempt rows, which get a
		// message string.
		dbean.set("weightedTotal", weightedTotal);
	    }
	    else
	    {
		int counter = asgnList.length;
                for (@SuppressWarnings("unused") ExternalAssignmentDTO exDTO : externalList) {
		    DataWrapper dw = new EmptyDataWrapper();
		    String columnName = new StringBuilder().append ("col").append(counter).toString();
		    dbean.set (columnName, dw);
		    counter++;
		}
		dbean.set("total", new EmptyDataWrapper());
        dbean.set("weightedTotal", MessageUtils.getMessage("label.decorator.number.empty")); // set to empty so that it doesn't display 0.0 on subsequent rows
	    }
	    // previous() makes the next call to next() return this same user, and attempt is not
	    // reset, so the next row shows attempt plus one.
	    if (moreAttempts)
	    {
		// back up one row in list so that the iterator will produce this row again
		iter.previous();
	    }
	    else
	    {
		attempt = 0;
	    }
	    tableRowDataList.add(dbean);
	}
    }

    /**
     * Orders cells by score, then by last name, then by start time; a missing start is treated as
     * the epoch so that empty and projection cells still compare.
     */
    public static class ScoreSortKey  implements Comparable
    {
        Date start;
        double score;
	LastNameSortKey lastNameSortKey;
        public ScoreSortKey (DataWrapper dw, DynaBean dbean)
        { 
            start = dw.getStart(); 
            if (start == null) start = new Date (0);
            score = dw.getScore(); 
	    lastNameSortKey = new LastNameSortKey (dbean);
        }
        public int compareTo(Object o)
        {
            ScoreSortKey rhs = (ScoreSortKey) o;
	    // Double.compare gives a total order, including for NaN scores.
	    int rc = Double.compare(score,rhs.score);
	    if (rc == 0)
	    {
		rc = lastNameSortKey.compareTo (rhs.lastNameSortKey);
	    }
	    if (rc == 0)
            {
                rc = start.compareTo (rhs.start);
            }
            return rc;
        }
    }

    /**
     * Orders by start time with last name as tiebreak; a null start becomes the epoch and so sorts
     * first in ascending order.
     */
    public static class StartSortKey  implements Comparable
    {
        Date start;
	LastNameSortKey lastNameSortKey;
        public StartSortKey (DataWrapper dw, DynaBean dbean)
        { 
            start = dw.getStart(); 
            if (start == null) start = new Date (0);
	    lastNameSortKey = new LastNameSortKey (dbean);
        }
        public int compareTo(Object o)
        {
            StartSortKey rhs = (StartSortKey) o;
            int rc = start.compareTo (rhs.start);
	    if (rc == 0) 
	    {
		rc = lastNameSortKey.compareTo (rhs.lastNameSortKey);
	    }
            return rc;
        }
    }

    /**
     * Orders by end time; active attempts and projection cells return a null end, which is mapped
     * to the epoch and so sorts first in ascending order.
     */
    public static class EndSortKey  implements Comparable
    {
        Date end;
	LastNameSortKey lastNameSortKey;
        public EndSortKey (DataWrapper dw, DynaBean dbean)
        { 
            end = dw.getEnd(); 
            if (end == null) end = new Date (0);
	    lastNameSortKey = new LastNameSortKey (dbean);
        }
        public int compareTo(Object o)
        {
            EndSortKey rhs = (EndSortKey) o;
            int rc = end.compareTo (rhs.end);
	    if (rc == 0) rc = lastNameSortKey.compareTo (rhs.lastNameSortKey);
            return rc;
        }
    }

    /**
     * Orders by attempt count, then by last name, then by start time; subtracting two attempt
     * counts cannot overflow at realistic sizes.
     */
    public static class NumAttemptsSortKey  implements Comparable
    {
        int numAttempts;
	LastNameSortKey lastNameSortKey;
        Date start;
        public NumAttemptsSortKey (DataWrapper dw, DynaBean dbean)
        { 
            numAttempts = dw.getNumAttempts(); 
	    lastNameSortKey = new LastNameSortKey (dbean);
            start = dw.getStart();
            if (start == null) start = new Date (0);
        }
        public int compareTo(Object o)
        {
            NumAttemptsSortKey rhs = (NumAttemptsSortKey) o;
            int rc = numAttempts - rhs.numAttempts;
	    if (rc == 0) rc = lastNameSortKey.compareTo (rhs.lastNameSortKey);
            if (rc == 0) rc = start.compareTo (rhs.start);
            return rc;
        }
    }

    /**
     * Orders by duration with last name and start as tiebreaks; a null duration counts as 0, and
     * the explicit comparison avoids narrowing a long difference to an int.
     */
    public static class DurationSortKey  implements Comparable
    {
        long duration;
	LastNameSortKey lastNameSortKey;
        Date start;
        public DurationSortKey (DataWrapper dw, DynaBean dbean)
        { 
            Long d = dw.getDuration();
            duration = d == null ? 0L : d.longValue();
	    lastNameSortKey = new LastNameSortKey (dbean);
            start = dw.getStart();
            if (start == null) start = new Date (0);
        }
        public int compareTo(Object o)
        {
            DurationSortKey rhs = (DurationSortKey) o;
            int rc = 0;
            if (duration > rhs.duration) rc = 1;
            else if (duration < rhs.duration) rc = -1;
            if (rc == 0) rc = lastNameSortKey.compareTo (rhs.lastNameSortKey);
            if (rc == 0) rc = start.compareTo (rhs.start);
            return rc;
        }
    }

    /**
     * Collects every finished or projected cell of the sorted rows into a GradeList and submits it
     * through the matching platform gradebook; the result message goes to the request attribute.
     */
    private void recordBBGrades(HttpServletRequest request, List<DynaBean> tableRowDataList) {
	ViewSearchForm vsf = (ViewSearchForm)request.getSession().getAttribute ("viewSearchForm");

	Context ctx = Context.getContext(request.getSession(false));
	ClassDTO classDTO = ctx.getClassDTO();
	// The selection is re-read from the form so the column count matches the col0..colN+M-1
	// numbering used by addRows.
	AssignmentDTO [] asgnList = vsf.getAssignmentDTOSelection (classDTO);
	ExternalAssignmentDTO [] externalList = vsf.getExternalAssignmentDTOSelection (classDTO);

	Locale locale = request.getLocale();
	
        GradeList grade_list = new GradeList();
  
        
        ScoreDecorator decorator = getDecorator(vsf);
        Iterator<DynaBean> iterator = tableRowDataList.iterator();
        while (iterator.hasNext()){
            LazyDynaBean bean = (LazyDynaBean) iterator.next();
            for(int asgn_index = 0; asgn_index < asgnList.length + externalList.length; asgn_index++){
        	// Cells without a property for the column come back null and are skipped, as are cells
        	// whose status is neither 1 nor 3.
        	DataWrapper data = (DataWrapper)bean.get (new StringBuilder().append("col").append(asgn_index).toString());
        	if(data != null && (data.getCompletionStatus() == 3 ||
        		data.getCompletionStatus() == 1)){
        	    // The outer class can read the nested wrappers' private fields directly.
        	    if(data instanceof TestRecordWrapper){
        		TestRecordWrapper wrapper = (TestRecordWrapper)data;
        		GradeList.LineItem item = new GradeList.LineItem();
        		item.setLogin(wrapper.trDTO.getUser().getUid());
        		// Points possible and weight are truncated to int, so 9.5 points are exported as
        		// 9.
        		item.setPointsPossible(wrapper.asgn.getTotal().intValue());
        		// The score text comes from the decorator, which formats it for the request
        		// locale.
        		item.setScore(decorator.format(wrapper, locale));
        		item.setTime(wrapper.trDTO.getLastAction());
        		item.setTitle(wrapper.asgn.getName());
        		item.setType(wrapper.asgn.getModeDescription());
        		item.setWeight(new Double(wrapper.asgn.getWeighting()).intValue());
        		grade_list.addLineItem(item); 
        	    }
        	    else if(data instanceof ProjectionDataWrapper){
        		ProjectionDataWrapper wrapper = (ProjectionDataWrapper)data;
        		GradeList.LineItem item = new GradeList.LineItem();
        		item.setLogin(wrapper.getUser().getUid());
        		item.setPointsPossible(wrapper.asgn.getTotal().intValue());
        		item.setScore(decorator.format(wrapper, locale));
        		// The projection wrapper's end time is always null, so these items carry no time.
        		item.setTime(wrapper.getEnd());
        		item.setTitle(wrapper.asgn.getName());
        		item.setType(wrapper.asgn.getModeDescription());
        		item.setWeight(new Double(wrapper.asgn.getWeighting()).intValue());
        		grade_list.addLineItem(item); 
        	    }
        	    else if(data instanceof ExternalTestRecordWrapper){
	                ExternalTestRecordWrapper wrapper = (ExternalTestRecordWrapper)data;
	                GradeList.LineItem item = new GradeList.LineItem();
	                item.setLogin(wrapper.trDTO.getUser().getUid());
	                item.setPointsPossible(wrapper.asgn.getTotalPoints().intValue());
	                item.setScore(decorator.format(wrapper, locale));
	                item.setTime(wrapper.trDTO.getDate());
	                item.setTitle(wrapper.asgn.getName());
	                // External items get a fixed type label, while assignments use their mode
	                // description.
	                item.setType("External Assignment");
	                item.setWeight(new Double(wrapper.asgn.getWeighting()).intValue());
	                grade_list.addLineItem(item); 
                    }
        	}
            }
        }
        
    	String responseString = ""; 
        // Submission happens only when at least one item was collected; otherwise the no-grades
        // message is reported.
        if (grade_list.size() > 0) {
            if (SessionManager.isBBSession(request)) {
                responseString = Gradebook.submitGradeView(ctx.getClassConf(), grade_list);
            } else if (SessionManager.isVistaSession(request.getSession())) {
                responseString = VistaGradebook.submitGradeView(ctx.getClassConf(), grade_list);
            } 
        } else {
            responseString = MessageUtils.getMessage("PopulateTableDisplay.ThereAreNoGradesToExport");
        }
        request.setAttribute(GRADE_EXPORT_RESULT, responseString);
    }
    
    /**
     * Groups exportable cells by assignment key and pushes the whole map to the outbound grade
     * service in one call.
     */
    private void recordWSGrades(HttpServletRequest request, List<DynaBean> tableRowDataList) {
	ViewSearchForm vsf = (ViewSearchForm)request.getSession().getAttribute ("viewSearchForm");

	Context ctx = Context.getContext(request.getSession(false));
	Long [] asgnList = vsf.getAssignmentSelection();
	Long [] externalList = vsf.getExternalSelection();

	
        final long EXTERNAL_ASSIGNMENT_ID_SHIFT = 1000000;
        /*
         * This map will hold all the grades of the
         * assignments and external assignments that we are
         * exporting.
         * 
         * The assignments will be encoded using their respective 
         * content id.
         * The external assignments will be encoded using their default 
         * id plus a fixed offset of EXTERNAL_ASSIGNMENT_ID_SHIFT.
         * (ie: an external assignment with id 5 will have key 1000005)
         */
        @SuppressWarnings("unchecked")
        HashMap<Long, ArrayList<DataWrapper> > gradeMap = new HashMap<Long, ArrayList<DataWrapper>>();
        
        /*
         * First, we determine if we have anything to export.
         * If there was no progress made to any of the assignments, then we shouldn't do any export...
         */
        boolean hasData = false;
	
        // A list is created up front for every selected id; the lookups below use the assignment's
        // content id, so a content id missing from the selection makes get return null.
        for (int index = 0; index < asgnList.length; index++) {         
            //because the contents have different ids, the asgnList is storing these ids.
            gradeMap.put(asgnList[index], new ArrayList<DataWrapper> ());
        }
        
        for (int index = 0; index < externalList.length; index++) {
            gradeMap.put(EXTERNAL_ASSIGNMENT_ID_SHIFT + externalList[index], new ArrayList<DataWrapper> ());
        }
        
        
	
        Iterator<DynaBean> iterator = tableRowDataList.iterator();
        while (iterator.hasNext()){
            LazyDynaBean bean = (LazyDynaBean) iterator.next();
            for(int asgn_index = 0; asgn_index < asgnList.length + externalList.length; asgn_index++){
        	DataWrapper data = (DataWrapper)bean.get (new StringBuilder().append("col").append(asgn_index).toString());
        	if(data != null && (data.getCompletionStatus() == 3 ||
        		data.getCompletionStatus() == 1)){
        	    // Any single exportable cell in any row is enough to allow the push.
        	    hasData = true;
        	    if(data instanceof TestRecordWrapper){
        		TestRecordWrapper wrapper = (TestRecordWrapper)data;
        		gradeMap.get(wrapper.asgn.getContentId()).add (wrapper);
        	    }
        	    else if(data instanceof ProjectionDataWrapper){
        		ProjectionDataWrapper wrapper = (ProjectionDataWrapper)data;
        		gradeMap.get(wrapper.asgn.getContentId()).add (wrapper);
        	    }
        	    else if(data instanceof ExternalTestRecordWrapper){
	                ExternalTestRecordWrapper wrapper = (ExternalTestRecordWrapper)data;
	                gradeMap.get(EXTERNAL_ASSIGNMENT_ID_SHIFT + wrapper.asgn.getId()).add (wrapper);
                    }
        	}
            }
        }
        
        String responseString = "";
        if (hasData) {
		OutboundStatusResponse response = null;
		try {
			// Any exception from the push, including a missing service configuration, is logged
			// and replaced by the configuration message.
			response = OutboundServiceFactory.service().pushGrades(ctx.getClassConf(),  gradeMap);
			responseString = response.getStatus().getMessage();		
		} catch (Exception e) {
            log.error("Grade push failed", e);
            responseString = MessageUtils.getMessage("PopulateTableDisplay.ExportServiceIsNotConfiguredProperly");
		}
        } else {
            responseString = MessageUtils.getMessage("PopulateTableDisplay.ThereAreNoGradesToExport");
        }
        request.setAttribute(GRADE_EXPORT_RESULT, responseString);
    }

    /**
     * Reads the grading style but returns a NumberDecorator in every case.
     */
    private ScoreDecorator getDecorator(ViewSearchForm vsf){
	vsf.getGradingStyle();
	ScoreDecorator decorator;
	decorator = new NumberDecorator();
	return decorator;

    }
}
