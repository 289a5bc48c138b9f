/*
 * Holds question-detail lines for a gradebook view, sorts them with a swappable comparator, splits
 * them into fixed-size pages with short navigation labels, and can export all lines to a CSV file.
 * Subclasses fill the table through parseRecords and addQuestionLine; lines live in a map keyed by
 * id and are copied into a sorted list when initialize finds that list empty. Setters mostly just
 * raise the sortAgain and buildAgain flags, and initialize, called from the page getters and
 * setComparator, re-sorts and rebuilds page labels as needed. addMissingUsers pads the table with
 * empty lines for users who have no records.
 */
package com.tallezo.mapleta.gbk.questionDetails.gradeTable;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gbk.questionDetails.gradeLine.EmptyQuestionDetail;
import com.tallezo.mapleta.gbk.questionDetails.gradeLine.QuestionDetail;
import com.tallezo.mapleta.gbk.questionDetails.gradeLine.QuestionLine;
import com.tallezo.mapleta.gbk.questionDetails.gradeLine.comparator.QuestionDetailComparator;
import com.tallezo.mapleta.gbk.questionDetails.gradeLine.comparator.QuestionLineComparator;
import com.tallezo.mapleta.gbk.questionDetails.gradeLine.comparator.UserComparator;
import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.gbk.view.gradeTable.PageData;
import com.tallezo.mapleta.gbk.view.gradeline.UserData;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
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

public abstract class QuestionTable {

	/**
	 * Lines by id; the source that initialize copies into the sorted list.
	 */
	private Map<Integer, QuestionLine> questionsMap =
		new HashMap<Integer, QuestionLine>();
	/**
	 * Sorted list that paging and export read; sublists returned by getQuestionLines are views
	 * onto it.
	 */
	private List<QuestionLine> questions =
		new ArrayList<QuestionLine>();

	/**
	 * Rows per page; zero or less puts everything on a single page.
	 */
	protected int numberOfRows = 0;

	protected int numberOfPages = 1;

	protected int currentPage = 1;

	/**
	 * Dirty flags: buildAgain asks initialize to rebuild page labels, sortAgain to re-sort the
	 * list.
	 */
	protected boolean buildAgain = true;

	protected boolean sortAgain = true;

	protected List<PageData> pageLabels = new ArrayList<PageData>();

	protected QuestionLineComparator comparator =
		new UserComparator(UserComparator.USER_SORT.SN);

	/**
	 * Ids of users that already have a line, checked by addMissingUsers to skip them.
	 */
	private Set<Long> userIds = new HashSet<Long>();

	public abstract void parseRecords(List<Object[]> records, Role userRole)
			throws Exception;

	public QuestionTable(int numberOfRows) {
		this.numberOfRows = numberOfRows;
		this.buildAgain = true;
		initialize();
	}

	public void initialize() {
		// Copies only while the list is still empty, so once it holds lines the map is not copied
		// into it again.
		if (questions.isEmpty() && !questionsMap.isEmpty()) {
			questions.addAll(questionsMap.values());
			this.sortAgain = true;
			this.buildAgain = true;
		}

		if (sortAgain) {
			Collections.sort(questions, comparator);
			sortAgain = false;
		}
		if (buildAgain) {
			buildPages();
		}
	}

	public void addQuestionLine(Integer id, QuestionLine questionLine) {
		questionsMap.put(id, questionLine);
		// Lines without a user are stored but not tracked in userIds.
		if (questionLine.getUser() != null) userIds.add(questionLine.getUser().getId());
	}

	public QuestionLine getQuestionLine(Integer id) {
		return questionsMap.get(id);
	}

	public List<QuestionLine> getQuestionLines() {
		return getQuestionLines(currentPage, numberOfRows);
	}

	public List<QuestionLine> getQuestionLines(int page, int rows) {
		initialize();
		// With one page or none, the whole list is returned, whatever page and rows say.
		if (numberOfPages <= 1) {
			return questions;
		}
		// E.g. page 3, rows 10, 25 lines: from 20, to 30 capped to 25, so the last five lines.
		int from = (page - 1) * rows;
		int to = (page) * rows;
		if (to > questions.size()) {
			to = questions.size();
		}
		return questions.subList(from, to);
	}

	public List<PageData> getPageLabels() {
		initialize();
		return pageLabels;
	}

	public int getRowsDisplayed() {
		// E.g. page 2 of 10 rows with 14 lines gives 20, capped to 14.
		int val = getCurrentPage() * getNumberOfRows();
		if (val > getNumberOfLines()) {
			return getNumberOfLines();
		}
		return val;
	}

	private void buildPages() {
		int numLines = getNumberOfLines();
		buildAgain = false;
		pageLabels.clear();
		// Non-positive row count: one page and no labels.
		if (this.numberOfRows <= 0) {
			this.numberOfPages = 1;
			return;
		}
		// Ceiling division: 25 lines at 10 rows give 2 plus 1 for the remainder, so 3 pages; 0
		// lines give 0 pages and no labels.
		this.numberOfPages = numLines / numberOfRows;
		if (numLines % numberOfRows > 0) {
			this.numberOfPages++;
		}
		// A single page is labelled from the first line of the whole list.
		if (this.numberOfPages == 1) {
			PageData pageData = buildPageData(this.questions, 1);
			pageLabels.add(pageData);
			return;
		}
		for(int i=0;i<this.numberOfPages;i++){
			int from = i*numberOfRows;
			// Only the first line of each range is used for the label, so the end just has to lie
			// past from; with rows 1, to equals from and is bumped by one.
			int to = (i+1)*numberOfRows - 1;
			if (to > questions.size()) {
				to = questions.size();
			}
			if(to==from)
				to++;
			List<QuestionLine> list = questions.subList(from, to);
			PageData pageData = buildPageData(list,i+1);
			pageLabels.add(pageData);
		}
	}

	private PageData buildPageData(List<QuestionLine> list, int page) {
		PageData pageData;
		// The label comes from the first line of the page, described according to the active
		// comparator type.
		QuestionLine line = list.get(0);
		if (comparator instanceof UserComparator) {
			pageData = getUserLabel(page, line,
					((UserComparator) comparator).getSort());
		}
		else if(comparator instanceof QuestionDetailComparator){
			pageData = getQuestionDetailLabel(page, line,
					((QuestionDetailComparator) comparator).getSort());
		}
		else {
			// Fallback for other comparators: the first detail's position shown one-based, e.g.
			// position 0 labelled 1, or - with no detail.
			QuestionDetail detail = list.get(0).getQuestionDetails().get(0);
			String labelText =
					(detail==null)?"-":(detail.getPosition()+1)+"";
			pageData = new PageData(page, labelText, "Question "+ labelText);
		}
		return pageData;
	}

	private PageData getUserLabel(int page, QuestionLine gradeLine,
			UserComparator.USER_SORT sort) {
		String label = "";
		String title = "";
		if (gradeLine.getUser() == null) {
			return new PageData(page, "-", "-");
		}
		if (sort == UserComparator.USER_SORT.GIVENNAME) {
			label = gradeLine.getUser().getGivenName();
		}
		else if (sort == UserComparator.USER_SORT.EMAIL) {
			label = gradeLine.getUser().getEmail();
		}
		else if (sort == UserComparator.USER_SORT.LOGIN) {
			label = gradeLine.getUser().getUid();
		}
		else if (sort == UserComparator.USER_SORT.MI) {
			label = gradeLine.getUser().getMi();
		}
		else if (sort == UserComparator.USER_SORT.STUDENTID) {
			label = gradeLine.getUser().getStudentID();
		}
		else if (sort == UserComparator.USER_SORT.SN) {
			label = gradeLine.getUser().getSn();
		}
		else {
			label = gradeLine.getUser().getSn();
		}
		// A missing value for the chosen field falls back to the login uid.
		if (label == null) {
			label = gradeLine.getUser().getUid();
		}
		title =
				String.format("'%s' %s %s", label, gradeLine.getUser().getSn(), gradeLine.getUser().getGivenName());

		// Pads or truncates to exactly three characters: Smith becomes Smi, Li becomes Li followed
		// by a space; the full name stays in the title.
		label = String.format("%-3.3s", label);
		return new PageData(page, label, title);
	}

	private PageData getQuestionDetailLabel(int page, QuestionLine line,
			QuestionDetailComparator.DETAILS_SORT sort) {
		String label = "";
		String title = "";

		QuestionDetail detail = line.getQuestionDetails().get(0);
		if (detail == null || detail.isEmptyQuestionDetail()) {
			title = "-";
			label = "-";
		}
		else if (sort == QuestionDetailComparator.DETAILS_SORT.CLASSNAME) {
			label = detail.getClassName();
			title = detail.getClassName();
			
		}
		else if (sort == QuestionDetailComparator.DETAILS_SORT.GRADE) {
			label = detail.getGrade().toString();
			// The title shows the grade with %f, six decimals, e.g. 7.5 as 7.500000, while the
			// label shows its toString cut to three characters.
			title = String.format("%f",detail.getGrade());
		}
		
		else if (sort == QuestionDetailComparator.DETAILS_SORT.POSITION) {
			// Position is shown as stored here, without the +1 used by the fallback label.
			label = (detail.getPosition())+"";
			title = (detail.getPosition())+"";
		}

		// Any other sort leaves label empty, which this pads to three spaces.
		label = String.format("%-3.3s", label);
		return new PageData(page, label, title);
	}

	public int getNumberOfRows() {
		return numberOfRows;
	}

	/**
	 * Only marks pages for rebuild; numberOfPages changes on the next initialize.
	 */
	public void setNumberOfRows(int numberOfRows) {
		this.buildAgain = true;
		this.numberOfRows = numberOfRows;
	}

	public int getNumberOfPages() {
		return numberOfPages;
	}

	/**
	 * Overwritten by buildPages on the next rebuild.
	 */
	public void setNumberOfPages(int numberOfPages) {
		this.numberOfPages = numberOfPages;
	}

	public int getCurrentPage() {
		// An empty table reports page 0.
		if (getNumberOfLines() == 0)
			return 0;
		return this.currentPage;
	}

	public int getCurrentRows() {
		if (getNumberOfLines() == 0)
			return 0;
		// One-based index of the first row shown: page 3 at 10 rows gives 21.
		return (getCurrentPage() - 1) * getNumberOfRows() + 1;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		this.buildAgain = true;
	}

	public int getNumberOfLines() {
		return this.questions.size();
	}

	public QuestionLineComparator getComparator() {
		return comparator;
	}

	public void setComparator(QuestionLineComparator comparator) {
		// Re-sorts only for a comparator that is not equal to the current one, but always rebuilds
		// labels, since they depend on the comparator type.
		this.sortAgain = !this.comparator.equals(comparator);
		this.comparator = comparator;
		this.buildAgain = true;
		initialize();
	}

	public void addMissingUsers(List<Object[]> users) throws Exception {
		
		// Each row is a user record read by UserData; element 8 is passed to QuestionLine as a
		// String.
		for (Object[] user : users) {
			UserData userWrapper = new UserData(user);
			// Users whose id is already in userIds keep their existing line.
			if (userIds.contains(userWrapper.getId())) {
				continue;
			}
			QuestionLine line =
					new QuestionLine(userWrapper, new EmptyQuestionDetail(),(String)user[8]);
			addQuestionLine(userWrapper.getUserId(), line);
		}

	}

	public String exportToCSV(HttpServletRequest request,ViewSearchForm vsf)
			throws IOException, FileNotFoundException {
		Context ctx = Context.getContext(request.getSession());
		// Temp file in the instructor's home directory, removed when the JVM exits.
		File tmpFile = File.createTempFile("gradebook", ".csv", ctx.getInstructorHomeDir());
		tmpFile.deleteOnExit();
		FileOutputStream fout = new FileOutputStream(tmpFile);
		try {

		CSVPrinter csvPrinter = new CSVPrinter(fout);
		// Comma-separated, double-quoted fields, with # as the comment character.
		csvPrinter.setStrategy(new CSVStrategy(',', '"', '#'));

		printHeaders(csvPrinter,request,vsf);

		// Exports every line in the list's current order, not only the current page.
		for (QuestionLine line : questions) {
			List<QuestionDetail> detailsList = line.getQuestionDetails();
			UserData user = line.getUser();

			// A line without attempts still gets one row with its user columns and an empty field.
			if (line.getNumAttempts() == 0) {
				detailsList.get(0).getClassName();
				printUserData(csvPrinter, user,line.getClassName(),vsf);
				csvPrinter.println("");
			}
			

			// One row per attempt; the optional columns are printed in the same order and under
			// the same flags as printHeaders, so the two must change together.
			for (int i = 0; i < line.getNumAttempts(); i++) {
				printUserData(csvPrinter, user,line.getClassName(),vsf);
				csvPrinter.print((detailsList.get(i).getPosition() + 1) + "");
				QuestionDetail detail = detailsList.get(i);
				if(vsf.isShowStartDate()||vsf.isShowStartTime()){
					csvPrinter.print(detail.getStart() == null ? "" : DateFormat
							.getDateTimeInstance().format(detail.getStart()));
				}if(vsf.isShowEndDate()||vsf.isShowEndTime()){
					csvPrinter.print(detail.getEnd() == null ? "" : DateFormat
							.getDateTimeInstance().format(detail.getEnd()));
				}if(vsf.isShowNumAttempts()){
					csvPrinter.print(detail.getAttempts() + "");
				}if(vsf.isShowDuration()){
					csvPrinter.print(detail.getDuration() == null ? "" : detail.getDuration());
				}
				csvPrinter.print(detailsList.get(i).getGrade().toString());
				String response = detailsList.get(i).getSearchableResponse();
				csvPrinter.println(response == null?"":response);
				
			}
		}
		} finally {
			fout.close();
		}
		String fullFilePath = tmpFile.getAbsolutePath();
		// Returns the path relative to the public web root, with backslashes turned into slashes.
		String filePath = fullFilePath.replace(SystemConf.PUBLIC_HTML.getAbsolutePath(), "").replaceAll("\\\\", "/");
		return filePath;
	}

	private void printUserData(CSVPrinter csvPrinter, UserData u,String className,ViewSearchForm vsf) {
		// Empty strings replace nulls so every row keeps the same column count as the header.
		if(vsf.isShowExtraData()){
			csvPrinter.print("");
		}if(vsf.isShowClassName()){
			csvPrinter.print(className==null?"":className);
		}if(vsf.isShowUid()){
			csvPrinter.print(u.getUid() == null ? "" : u.getUid());
		}if(vsf.isShowLastName()){
			csvPrinter.print(u.getSn() == null ? "" : u.getSn());
		}if(vsf.isShowMi()){
			csvPrinter.print(u.getMi() == null ? "" : u.getMi());
		}if(vsf.isShowGivenName()){
			csvPrinter.print(u.getGivenName() == null ? "" : u.getGivenName());
		}if(vsf.isShowEmail()){
			csvPrinter.print(u.getEmail() == null ? "" : u.getEmail());
		}if(vsf.isShowStudentId()){
			csvPrinter.print(u.getStudentID() == null ? "" : u.getStudentID());
		}
	}

	private void printHeaders(CSVPrinter csvPrinter,HttpServletRequest request,ViewSearchForm vsf) {
		Locale loc = request.getLocale();
		// Header texts come from the application bundle for the request's locale; a missing key
		// throws MissingResourceException.
		ResourceBundle res =
				ResourceBundle.getBundle("com.tallezo.mapleta.application.ApplicationResources", loc);
		if(vsf.isShowExtraData()){
			csvPrinter.print("");
		}if(vsf.isShowClassName()){
			csvPrinter.print(res.getString("label.class"));
		}if(vsf.isShowUid()){
			csvPrinter.print(res.getString("label.uid"));
		}if(vsf.isShowLastName()){
			csvPrinter.print(res.getString("label.last"));
		}if(vsf.isShowMi()){
			csvPrinter.print(res.getString("label.mi"));
		}if(vsf.isShowGivenName()){
			csvPrinter.print(res.getString("label.given"));
		}if(vsf.isShowEmail()){
			csvPrinter.print(res.getString("label.email"));
		}if(vsf.isShowStudentId()){
			csvPrinter.print(res.getString("label.studentId"));
		}
		csvPrinter.print(res.getString("label.question"));
		if(vsf.isShowStartDate()||vsf.isShowStartTime()){
			csvPrinter.print(res.getString("label.start"));
		}if(vsf.isShowEndDate()||vsf.isShowEndTime()){
			csvPrinter.print(res.getString("label.end"));
		}if(vsf.isShowNumAttempts()){
			csvPrinter.print(res.getString("label.numAttempts"));
		}if(vsf.isShowDuration()){
			csvPrinter.print(res.getString("label.duration"));
		}
		csvPrinter.print(res.getString("label.grade"));
		csvPrinter.println(res.getString("EssayResponse.Response.Label"));
	}
	public int getMaxAttemptsPerPage() {
		// Largest attempt count among lines on the current page; 0 when the page is empty.
		int max = 0;
		for(QuestionLine line: getQuestionLines()){
			if(line.getNumAttempts()>max){
				max = line.getNumAttempts();
			}
		} 
		return max;
	}
}
