/*
 * Holds a gradebook grid as an ordered list of assignment column ids, maps of header data and
 * per-column statistics keyed by those ids, and grade lines keyed by user and class. It renders
 * that grid as CSV rows, a Blackboard GradeList or a map of web-service elements. Headers are
 * added first, because addHeader builds columnOrder and addGradeLine passes that list to each
 * line. Students without a line are then added by addMissingUsers, and initialize computes
 * table-wide totals. Every CSV writer walks columnOrder through the same sequence of optional
 * cells, so header, statistic and grade rows line up.
 */
package com.tallezo.mapleta.gbk.view.gradeTable;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.gbk.view.extradata.ExtraData;
import com.tallezo.mapleta.gbk.view.grade.EmptyGrade;
import com.tallezo.mapleta.gbk.view.grade.Grade;
import com.tallezo.mapleta.gbk.view.gradeline.AbstractGradeLine;
import com.tallezo.mapleta.gbk.view.gradeline.GradeLine;
import com.tallezo.mapleta.gbk.view.gradeline.GradeTableLine;
import com.tallezo.mapleta.gbk.view.gradeline.IGradeLine;
import com.tallezo.mapleta.gbk.view.gradeline.UserData;
import com.tallezo.mapleta.gbk.view.gradeline.comparator.UserComparator;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.ws.outbound.element.GradeBookElement;
import com.tallezo.mapleta.ws.outbound.element.GradeElement;

import blackboard.plugin.datatransfer.GradeList;

import gateway.Assignment;
import gateway.ClassConf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVStrategy;

/**
 * A GradeTable represents the complex grade table used in the gradebook (jsp).
 *
 */
public abstract class GradeTable extends GradeSortAndPage {

	/**
	 * Table-wide statistics filled by buildTotals during initialize. The field is null until
	 * initialize has run.
	 */
	protected ExtraData totals;
	
	/** The column order for the the grade list, it's populated when the
	 * headers are added.
	 */
	protected ArrayList<Long> columnOrder = new ArrayList<Long>();
	/**
	 * A map containing the header information.  The map uses the node id as the
	 * key.
	 */
	protected Map<Long, HeaderData> headerMap = new HashMap<Long, HeaderData>();
	/**
	 * Additional data needed to display stats about the assignments at the top
	 * of the table.
	 */
	protected Map<Long, ExtraData> extraDataMap = new HashMap<Long, ExtraData>();

	/**
	 * Ids of every user whose line went through addGradeLine. As a set it counts a user only once,
	 * even with lines in several classes; addMissingUsers uses it to skip known users and
	 * getExtraData copies it into each column.
	 */
	private Set<Long> userIds = new HashSet<Long>();
	public GradeTable(int numberOfRows) {
		super(numberOfRows);
		// Installs a UserComparator in the comparator field inherited from the parent class.
		this.comparator = new UserComparator();
	}
	
	@Override
	public void initialize() {
		super.initialize();
		// Runs after the parent's initialize, so totals cover only the lines and column statistics
		// present at this point; lines added later are not counted.
		buildTotals();
	}
	
	/**
	 * Each row needs at least nine elements, with an Integer at index 7 and a String at index 8.
	 * Unlike addMissingUsers, this neither checks userIds nor registers the student with any
	 * column's ExtraData, and a repeated user and class replaces the earlier line.
	 */
	public void prePopulateUsersInClass(List<Object[]> users) throws Exception{
		
		for (Object[] user : users) {

			UserData userWrapper = new UserData(user);
			GradeLine gradeLine = new GradeTableLine(userWrapper, (Integer) user[7], (String) user[8]); 	
			addGradeLine(gradeLine);

		}
	}
	
	/**
	 * Adds 'missing' users to the table (i.e. those whose grade line does not
	 * exist).
	 *
	 * @param users			a list of the students in the table.
	 * @throws Exception
	 */

	public void addMissingUsers(List<Object[]> users) throws Exception {
		
		for (Object[] user : users) {

			UserData userWrapper = new UserData(user);

			// The match is by user id alone, so a user who already has a line in any class is
			// skipped.
			if (!userIds.contains(userWrapper.getId())) {

				// Goes through the overridable factory, so a subclass can supply another line type
				// for missing users.
				GradeLine gradeLine = createGradeLine(userWrapper, user); 

				addGradeLine(gradeLine);

				// Registers the new student in every column's statistics, creating an ExtraData
				// where a column has none yet, so student counts include users with no grades.
				for (Long aid : columnOrder) {

					ExtraData data = extraDataMap.get(aid);

					if (data == null) {
						data = new ExtraData();
						extraDataMap.put(aid, data);
					}
					data.addStudent(userWrapper.getId());
				}
			}
		}
	}

	protected GradeLine createGradeLine(UserData userWrapper, Object[] user) {
		// Builds the line the same way prePopulateUsersInClass does, reading the Integer at index
		// 7 and the String at index 8 of the user row.
		GradeLine gradeLine = new GradeTableLine(userWrapper, (Integer) user[7], (String) user[8]); 
		return gradeLine;
	}
	
	
	/**
	 * Gets the grade line for the specified user.  Since a student could
	 * be in many classes at the same time we need the class id as well.
	 * 
	 *
	 * @param userid	the id of the user being searched for
	 * @param classId	the class id
	 * @return	the grade line matching the userid and classId or null if
	 * 				the grade line wasn't found.
	 */
	public GradeLine getGradeLine(Long userid, Long classId) {
		
		// Builds the same two-id key that addGradeLine stores under when a line carries a class
		// id.
		UserClass uc = new UserClass(userid, classId);
		return (GradeLine) gradeLines.get(uc);
	}

	/**
	 * Adds a 'Header' to the map of headers and put's it into the
	 * column order list.
	 *
	 * @param headerData
	 */
	public void addHeader(HeaderData headerData)
	{
		// A repeated id keeps its first position but its header data is replaced; adding ids 5, 9
		// and then 5 again leaves the order as [5, 9] with the newer header stored for 5.
		if (!columnOrder.contains(headerData.getId()))
		{
			columnOrder.add(headerData.getId());
		}
		headerMap.put(headerData.getId(), headerData);
	}

	
	/**
	 * Gets the header information for the table
	 *
	 * @return	the header information
	 */
	public List<HeaderData> getHeaders() {
		
		List<HeaderData> headers = new ArrayList<HeaderData>();

		for (Long aid : columnOrder) {

			// An id in columnOrder with no entry in headerMap adds a null to the list.
			headers.add(headerMap.get(aid));

		}

		return headers;
	}
	
	public Double getTotalTotalPoints() {
		
		Double total = 0.0;
		
		// Sums over every entry in the map, including entries whose id is not in columnOrder;
		// columns worth 10 and 20 points give 30.0.
		for (ExtraData xtra : extraDataMap.values()) {
			
			total += xtra.getTotalPoints();
			
		}
		
		return total;
	}
	
	/**
	 * Gets an list of <code>ExtraData</code> objects for the table.  This
	 * method sets the list of students in each extra data object.
	 *
	 * @return  the extra data for the table.
	 */
	public List<ExtraData> getExtraData() {

		List<ExtraData> dataList = new ArrayList<ExtraData>();

		for (Long aid : columnOrder) {

			// Every id in columnOrder needs an entry in extraDataMap, otherwise setStudents below
			// is called on null.
			ExtraData data = extraDataMap.get(aid);

			// Sets each column's students from the whole table's user ids, so every column reports
			// against the full roster.
			data.setStudents(userIds);
			dataList.add(data);
		}
		return dataList;
	}
	
	public void addGradeLine(IGradeLine gradeLine) {
		
		// Passes columnOrder to the line before it is stored.
		gradeLine.setOrder(columnOrder);
		
		UserClass uc;
		// Lines with a class id are keyed by user and class; lines without one are keyed by user
		// alone. Either way, a second line with the same key replaces the first in gradeLines.
		if (gradeLine.getClassId() != null) {
			uc = new UserClass(Long.valueOf(gradeLine.getUser().getId()), Long.valueOf(gradeLine.getClassId().longValue()));
		} else {
			uc = new UserClass(Long.valueOf(gradeLine.getUser().getId()));
		}
		
		gradeLines.put(uc, gradeLine);
		
		userIds.add(gradeLine.getUser().getId());
	}

	public ArrayList<Long> getColumnOrder() {
		return columnOrder;
	}

	/**
	 * Lines added before this call were given the previous list object through setOrder.
	 */
	public void setColumnOrder(ArrayList<Long> columnOrder) {
		this.columnOrder = columnOrder;
	}

	public Map<Long, HeaderData> getHeaderMap() {
		return headerMap;
	}

	public void setHeaderMap(Map<Long, HeaderData> headerMap) {
		this.headerMap = headerMap;
	}
	
	/**
	 * Computes the same points sum as getTotalTotalPoints and then folds in each line's total.
	 * With columns worth 10 and 20 points and a line total of 24, a Grade built from 0, 24 and
	 * 30.0 goes into the summed score. Only lines whose total is not empty raise the attempt
	 * count, but every line's user is added as a student.
	 */
	private void buildTotals() {
		
		this.totals = new ExtraData();
		
		Double total = 0.0;
		for (ExtraData xtra : extraDataMap.values()) {
			
			total += xtra.getTotalPoints();
			
		}
		
		totals.setTotalPoints(total);
		
		for (IGradeLine gl : gradeLines.values()) {
			
			Grade t = gl.getTotal();
			
			totals.addToSummedScore(new Grade(0, t.getGrade(), total));
			if (!t.isEmptyGrade()) {
				totals.setNumAttempt(totals.getNumAttempt() + 1);
			}
			totals.addStudent(gl.getUser().getId());
		}
	}

	public void setExtraDataMap(Map<Long, ExtraData> extraDataMap) {
		this.extraDataMap = extraDataMap;
	}

	public Map<Long, ExtraData> getExtraDataMap() {
		return extraDataMap;
	}

	public ExtraData getTotals() {
		return totals;
	}
	
	private void printUserData(CSVPrinter csvPrinter, UserData u, String className, ViewSearchForm vsf) {
		// The leading blank reserves the column that printExtraData fills with each statistic's
		// label. The cells that follow must keep the same order as printHeaders, and null fields
		// are written as empty cells.
		if (vsf.isShowExtraData()) {
			csvPrinter.print("");
		}
    	if (vsf.isShowClassName()) {
    		csvPrinter.print(className == null ? "" : className);
    	}
    	if (vsf.isShowUid()) {
    		csvPrinter.print(u.getUid() == null ? "" : u.getUid());
    	}
    	if (vsf.isShowLastName()) {
    		csvPrinter.print(u.getSn() == null ? "" : u.getSn());
    	}
    	if (vsf.isShowMi()) {
    		csvPrinter.print(u.getMi() == null ? "" : u.getMi());
    	}
    	if (vsf.isShowGivenName()) {
    		csvPrinter.print(u.getGivenName() == null ? "" : u.getGivenName());
    	}
    	if (vsf.isShowEmail()) {
    		csvPrinter.print(u.getEmail() == null ? "" : u.getEmail());
    	}
    	if (vsf.isShowStudentId()) {
    		csvPrinter.print(u.getStudentID() == null ? "" : u.getStudentID());
    	}
	}
	
	private void printHeaders(CSVPrinter csvPrinter, HttpServletRequest request, ViewSearchForm vsf) {
    	// Column labels come from the application resource bundle for the request's locale.
    	Locale loc = request.getLocale();
    	ResourceBundle res = ResourceBundle.getBundle("com.tallezo.mapleta.application.ApplicationResources",loc);
    	
    	if (vsf.isShowExtraData()) {
			csvPrinter.print("");
		}
    	if (vsf.isShowClassName()) {
    		csvPrinter.print(res.getString("label.class"));
    	}
    	if (vsf.isShowUid()) {
    		csvPrinter.print(res.getString("label.uid"));
    	}
    	if (vsf.isShowLastName()) {
    		csvPrinter.print(res.getString("label.last"));
    	}
    	if (vsf.isShowMi()) {
    		csvPrinter.print(res.getString("label.mi"));
    	}
    	if (vsf.isShowGivenName()) {
    		csvPrinter.print(res.getString("label.given"));
    	}
    	if (vsf.isShowEmail()) {
    		csvPrinter.print(res.getString("label.email"));
    	}
    	if (vsf.isShowStudentId()) {
    		csvPrinter.print(res.getString("label.studentId"));
    	}
    	
		for (HeaderData headerData : getHeaders()) {
			// A start date and a start time share one cell, and so do an end date and an end time,
			// matching printGradeData.
			if (vsf.isShowStartDate() || vsf.isShowStartTime()) {
				csvPrinter.print(res.getString("label.start"));
			}
			if (vsf.isShowEndDate() || vsf.isShowEndTime()) {
				csvPrinter.print(res.getString("label.end"));
			}
			if (vsf.isShowNumAttempts()) {
				csvPrinter.print(res.getString("label.numAttempts"));
			}
			if (vsf.isShowDuration()) {
				csvPrinter.print(res.getString("label.duration"));
			}
			// Each column's optional cells come before its name. With start and attempt count
			// enabled and columns A and B, the header row runs Start, attempts, A, Start,
			// attempts, B, Total.
			csvPrinter.print(headerData.getName());
		}
		csvPrinter.println(res.getString("label.total"));
	}
	
	private void printUserDataSpacer(CSVPrinter csvPrinter, ViewSearchForm vsf) {
    	// Writes one blank per enabled user field but none for the leading extra-data cell,
    	// because each statistic row puts its label there.
    	if (vsf.isShowClassName()) {
    		csvPrinter.print("");
    	}
    	if (vsf.isShowUid()) {
    		csvPrinter.print("");
    	}
    	if (vsf.isShowLastName()) {
    		csvPrinter.print("");
    	}
    	if (vsf.isShowMi()) {
    		csvPrinter.print("");
    	}
    	if (vsf.isShowGivenName()) {
    		csvPrinter.print("");
    	}
    	if (vsf.isShowEmail()) {
    		csvPrinter.print("");
    	}
    	if (vsf.isShowStudentId()) {
    		csvPrinter.print("");
    	}
	}
	
	private void printGradeDataSpacer(CSVPrinter csvPrinter, ViewSearchForm vsf) {
		// Mirrors the optional cells of printGradeData, leaving out the final grade cell, which
		// each statistic row fills with its value.
		if (vsf.isShowStartDate() || vsf.isShowStartTime()) {
			csvPrinter.print("");
		}
		if (vsf.isShowEndDate() || vsf.isShowEndTime()) {
			csvPrinter.print("");
		}
		if (vsf.isShowNumAttempts()) {
			csvPrinter.print("");
		}
		if (vsf.isShowDuration()) {
			csvPrinter.print("");
		}
	}
	
	/**
	 * Each enabled statistic writes one row. The label fills the leading cell, blanks cover the
	 * user columns, then each column gets its spacer cells and one value, with the table-wide figure last under
	 * Total.
	 */
	private void printExtraData(CSVPrinter csvPrinter, ViewSearchForm vsf, HttpServletRequest request) {
		Locale loc = request.getLocale();
    	ResourceBundle res = ResourceBundle.getBundle("com.tallezo.mapleta.application.ApplicationResources",loc);
    	// Built through getExtraData, so each column's student set is refreshed before the counts
    	// are read, and the values follow columnOrder.
    	List<ExtraData> extraData = getExtraData();
    	if (vsf.isShowAsgnNumStudents()) {
    		csvPrinter.print(res.getString("label.showAsgnNumStudents"));
			printUserDataSpacer(csvPrinter, vsf);
    	}
		for (ExtraData data : extraData) {
			if (vsf.isShowAsgnNumStudents()) {
				printGradeDataSpacer(csvPrinter, vsf);
				csvPrinter.print(""+data.getNumStudents());
			}
		}
		if (vsf.isShowAsgnNumStudents()) {
			// Ends the row with the table-wide figure, which sits under the Total header.
			csvPrinter.println(""+totals.getNumStudents());
		}
		
		if (vsf.isShowAsgnNumAttempts()) {
			csvPrinter.print(res.getString("label.showAsgnNumAttempts"));
			printUserDataSpacer(csvPrinter, vsf);
    	}
		
		for (ExtraData data : extraData) {
			if (vsf.isShowAsgnNumAttempts()) {
				printGradeDataSpacer(csvPrinter, vsf);
				csvPrinter.print(""+data.getNumAttempt());
			}
		}
		
		if (vsf.isShowAsgnNumAttempts()) {
			csvPrinter.println(""+totals.getNumAttempt());
		}
    	
		
		if (vsf.isShowAsgnAveNumAttempts()) {
			csvPrinter.print(res.getString("label.showAsgnAveNumAttempts"));
			printUserDataSpacer(csvPrinter, vsf);
    	}
		
		for (ExtraData data : extraData) {
			if (vsf.isShowAsgnAveNumAttempts()) {
				printGradeDataSpacer(csvPrinter, vsf);
				csvPrinter.print(""+data.getAttemptsPerStudent());
			}
		}
		
		if (vsf.isShowAsgnAveNumAttempts()) {
			csvPrinter.println(""+totals.getAttemptsPerStudent());
		}
		
		if (vsf.isShowAsgnAveScore()) {
			csvPrinter.print(res.getString("label.showAsgnAveScore"));
			printUserDataSpacer(csvPrinter, vsf);
    	}
		
		for (ExtraData data : extraData) {
			if (vsf.isShowAsgnAveScore()) {
				printGradeDataSpacer(csvPrinter, vsf);
				Grade aveScoreGrade = data.getAverageScore();
				// Empty averages become blank cells; others are formatted in the form's grading
				// style.
				csvPrinter.print(aveScoreGrade.isEmptyGrade() ? "" : aveScoreGrade.toString(vsf.getGradingStyle()));
			}
		}
		
		if (vsf.isShowAsgnAveScore()) {
			// The table-wide average is written by plain string conversion, not in the grading
			// style used for the column cells.
			csvPrinter.println(""+totals.getAverageScore());
		}
		
		if (vsf.isShowAsgnMedian()) {
			csvPrinter.print(res.getString("label.showAsgnMedian"));
			printUserDataSpacer(csvPrinter, vsf);
    	}
		
		for (ExtraData data : extraData) {
			if (vsf.isShowAsgnMedian()) {
				printGradeDataSpacer(csvPrinter, vsf);
				Grade medianGrade = data.getMedian();
				csvPrinter.print(medianGrade.isEmptyGrade() ? "" : (data.getMedian().toString(vsf.getGradingStyle())) + "");
			}
		}
		
		if (vsf.isShowAsgnMedian()) {
			csvPrinter.println(""+totals.getMedian());
		}
		
		if (vsf.isShowAsgnTotalPoints()) {
			csvPrinter.print(res.getString("label.showAsgnTotalPoints"));
			printUserDataSpacer(csvPrinter, vsf);
    	}
		
		for (ExtraData data : extraData) {
			if (vsf.isShowAsgnTotalPoints()) {
				printGradeDataSpacer(csvPrinter, vsf);
				// Column totals are written as Double text, so 10 points appears as 10.0.
				csvPrinter.print(""+data.getTotalPoints().toString());
			}
		}
		
		if (vsf.isShowAsgnTotalPoints()) {
			csvPrinter.println(""+totals.getTotalPoints());
		}
	}
	
	public GradeList exportToBlackBoard(ViewSearchForm vsf, ClassConf cc) {
    	GradeList gradeList = new GradeList();
    	
    	// Only the first grade of each column is exported, and empty grades are skipped.
    	for (IGradeLine gradeLine : lines) {
            UserData u = gradeLine.getUser();
            for (AbstractGradeLine.GradeWrapper wrapper : gradeLine.getGrades()) {
                // Each column's wrapper must hold at least one grade, even if it is empty.
                Grade grade = wrapper.getGrades().get(0);
                if (!grade.isEmptyGrade()) {
                	GradeList.LineItem item = new GradeList.LineItem();
                	item.setLogin(u.getUid());
                	item.setPointsPossible(new Float(grade.getTotal()));
                	item.setScore(grade.getGrade().toString());
                	item.setTime(grade.getEnd());
                	item.setTitle(grade.getAssignmentName());
                	// A positive assignment id is looked up by name in the class to get its mode
                	// description; any other id is labelled as an external assignment. Both kinds
                	// get a weight of 1.
                	if (grade.getAssignmentId() > 0) {
	                	Assignment asgn = cc.getAssignmentByName(grade.getAssignmentName());
	                	item.setType(asgn.getModeDescription());
	                	item.setWeight(1);
                	} else {
                		item.setType("External Assignment");
                		item.setWeight(1);
                	}
                	gradeList.addLineItem(item);
                }
            }
        }
    	return gradeList;
    }

	/**
	 * Map of Assignment->GradeBookElement
	 */
	public Map<Long, GradeBookElement> exportToWS(ViewSearchForm vsf, ClassConf cc){


		// External assignments chosen in the form are indexed by id below, so their weighting can
		// be found for external grades.
		List<ExternalAssignmentDTO> externalDTOList = vsf.getExternalAssignmentDTOSelection(cc.getClassDTO());

		HashMap<Long, GradeBookElement> gradeMap = new HashMap<Long, GradeBookElement>();
		Map<Long, ExternalAssignmentDTO> externalAssignmentMap = new HashMap<Long, ExternalAssignmentDTO>();
		for (ExternalAssignmentDTO externalAssignmentDTO : externalDTOList) {
			externalAssignmentMap.put(externalAssignmentDTO.getId(), externalAssignmentDTO);
		}



		GradeBookElement element = null;
		GradeElement subelement = null;

		for (IGradeLine gradeLine : lines) {
			UserData u = gradeLine.getUser();
			for (AbstractGradeLine.GradeWrapper wrapper : gradeLine.getGrades()) {
				// Unlike the Blackboard export, this walks every attempt's grade, not just the
				// first.
				for(Grade grade: wrapper.getGrades()) {
					if (!grade.isEmptyGrade()) {
						long assignmentId = grade.getAssignmentId();
						// A positive id is a class assignment. Its element is created once, from
						// the class configuration looked up by content id, and reused for later
						// grades.
						if (assignmentId > 0) {
							element = gradeMap.get(assignmentId);
							if(element == null) {
								element = new GradeBookElement();
								gradeMap.put(assignmentId, element);
								Assignment assignment = cc.getAssignmentByContentId(assignmentId);
								element.setId(assignment.getAssignmentClassId());
								element.setClassId(cc.getClassId());
								element.setName(assignment.getName());
								element.setMode(assignment.getMode().getModeOrdinal());
								element.setModeDescription(assignment.getMode().getModeDescription());
								element.setPassingScore(assignment.getPassingScore());
								element.setTotalPoints(assignment.getTotal());
								element.setWeight(assignment.getWeighting());
								element.setTimeLimit(assignment.getTimeLimit());
								element.setPolicy(assignment.getRestrictionStringForWS());
								Date start = assignment.getStart();
								if(start != null)
									element.setStart(start.getTime());
								Date end = assignment.getEnd();
								if(end != null)
									element.setEnd(end.getTime());
							}
						} else {
							// handle external assignment data
							element = gradeMap.get(assignmentId);
							if(element == null) {
								element = new GradeBookElement();
								gradeMap.put(assignmentId, element);

								// External grades carry a negated id, so negating it recovers the
								// selection's id; a grade id of -12 finds external assignment 12
								// and the element gets id 12.
								ExternalAssignmentDTO exAssignment = externalAssignmentMap.get(-assignmentId);
								element.setId(-assignmentId);
								element.setClassId(cc.getClassId());
								element.setName(grade.getAssignmentName());
								element.setMode(Assignment.Mode.UNSET.getModeOrdinal());
								element.setModeDescription("External Assignment");
								element.setPassingScore(grade.getPassingScore().intValue());
								element.setTotalPoints(grade.getTotal());
								// The external assignment must be in the form's selection,
								// otherwise exAssignment is null here.
								element.setWeight(exAssignment.getWeighting());
							}
						}

						// One GradeElement is added per non-empty grade, so a user with three
						// graded attempts in one assignment appears three times under its element.
						subelement = new GradeElement();
						element.addElement(subelement);

						subelement.setUserLogin(u.getUid());
						subelement.setScore(grade.getGrade());
						subelement.setExternalData(grade.getExternalData());
					}
				}
			}
		}

		return gradeMap;
	}
	
    private void printGradeData(Grade grade, CSVPrinter csvPrinter, ViewSearchForm vsf, HttpServletRequest request) {
    	if (vsf.isShowStartDate() || vsf.isShowStartTime()) {
    		// Dates use the JVM's default-locale DateFormat, not the request locale used for the
    		// labels.
    		csvPrinter.print(!grade.isEmptyGrade() && grade.getStart() != null ? DateFormat.getDateTimeInstance().format(grade.getStart()) : "");
    	}
    	if (vsf.isShowEndDate() || vsf.isShowEndTime()) {
    		csvPrinter.print(!grade.isEmptyGrade() && grade.getEnd() != null ? DateFormat.getDateTimeInstance().format(grade.getEnd()) : "");
    	}
    	if (vsf.isShowNumAttempts()) {
    		csvPrinter.print(grade.isEmptyGrade() ? "" : grade.getAttempts() + "");
    	}
    	if (vsf.isShowDuration()) {
    		csvPrinter.print(!grade.isEmptyGrade() && grade.getDuration() != null ? grade.getDuration() : "");
    	}
    	// An empty grade blanks every cell of its column; otherwise the last cell holds the grade
    	// in the form's grading style.
    	csvPrinter.print(grade.isEmptyGrade() ? "" : grade.toString(vsf.getGradingStyle()));
    }
	
	public String exportToCSV(HttpServletRequest request, ViewSearchForm vsf) throws IOException, FileNotFoundException {
        Context ctx = Context.getContext( request.getSession() );
        // The file is created in the instructor's home directory and is only deleted when the JVM
        // exits.
        File tmpFile = File.createTempFile( "gradebook", ".csv", ctx.getInstructorHomeDir() );
        tmpFile.deleteOnExit();
        FileOutputStream fout = new FileOutputStream( tmpFile );
        try {

        CSVPrinter csvPrinter = new CSVPrinter(fout);
        // Fields are separated by commas and quoted with double quotes, and '#' is the comment
        // character.
        CSVStrategy strat = new CSVStrategy(',', '"', '#');
        csvPrinter.setStrategy(strat);
        
		printHeaders(csvPrinter, request, vsf);

   
        
        // The statistic rows sit between the header row and the student rows, and the leading
        // column only exists when this flag is set.
        if (vsf.isShowExtraData()) {
        	printExtraData(csvPrinter, vsf, request);
        }
        
        
        
        for (IGradeLine gradeLine : lines) {
            UserData u = gradeLine.getUser();
            // A line with no attempts still gets one row: its user data, blank cells for each
            // grade column and a blank total.
            if (gradeLine.getMaxAttempts() == 0) {
            	printUserData(csvPrinter, u, gradeLine.getClassName(), vsf);
            	for (AbstractGradeLine.GradeWrapper wrapper : gradeLine.getGrades()) {
            		printGradeData(EmptyGrade.getEmptyGrade(), csvPrinter, vsf, request);
                }
                csvPrinter.println("");
            }
            // Each attempt index gets its own row. With three maximum attempts and a column of one
            // attempt, row 0 holds that grade and rows 1 and 2 hold empty cells.
            for (int i = 0; i < gradeLine.getMaxAttempts(); i++) {
            	printUserData(csvPrinter, u, gradeLine.getClassName(), vsf);
                for (AbstractGradeLine.GradeWrapper wrapper : gradeLine.getGrades()) {
                	
                	int attempts = wrapper.getAttempts();
                	// attempts < i + 1 means attempt i does not exist for this column, so an empty
                	// grade pads the row.
                	Grade grade = attempts < i +1 ? EmptyGrade.getEmptyGrade() : wrapper.getGrades().get(i);
                	printGradeData(grade, csvPrinter, vsf, request);
                }
                // Only the first row of a line carries its total, so the total is not repeated
                // across attempt rows.
                String total = i == 0 ? gradeLine.getTotal().toString() : "";
                csvPrinter.println(total);
            }

        }
        } finally {
            // Closing in finally releases the file even when writing fails.
            fout.close();
        }

        String fullFilePath = tmpFile.getAbsolutePath();
        // Removes the PUBLIC_HTML path from the absolute path and turns backslashes into forward
        // slashes (the regex matches one backslash). If the file lies under PUBLIC_HTML, the
        // result is its path relative to that directory.
        String filePath = fullFilePath.replace(SystemConf.PUBLIC_HTML.getAbsolutePath(), "").replaceAll("\\\\","/");
		return filePath;
	}

}
