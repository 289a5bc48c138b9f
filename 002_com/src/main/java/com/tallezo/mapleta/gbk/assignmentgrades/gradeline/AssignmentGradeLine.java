/*
 * Collects the grades for one table row of an assignment, keyed by question group, and keeps a
 * running total for each attempt position. addGrade pads a group's list with empty grades so that
 * each grade lands at the index of its id in attemptOrder, which every group on this line shares.
 * It then adds the grade into the total for that position. The gradesMap, order and maxAttempts it
 * updates come from GradeTableLine. The total getters insert a placeholder when nothing has been
 * added, so they should be read after all grades are in.
 */
package com.tallezo.mapleta.gbk.assignmentgrades.gradeline;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gbk.tiles.IGradesWrapper;
import com.tallezo.mapleta.gbk.view.grade.EmptyGrade;
import com.tallezo.mapleta.gbk.view.grade.Grade;
import com.tallezo.mapleta.gbk.view.grade.IGradeData;
import com.tallezo.mapleta.gbk.view.gradeline.GradeTableLine;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AssignmentGradeLine extends GradeTableLine {

	/**
	 * Filled only by addData, with one AssignmentData snapshot per grade passed in.
	 */
	private List<IGradeData> data = new ArrayList<IGradeData>();
	/**
	 * Distinct grade ids in first-seen order; index i is the attempt column where a grade with
	 * that id belongs, for every question group.
	 */
	private List<Integer> attemptOrder = new ArrayList<Integer>();
	/**
	 * Element i holds the sum of every group's grade at attempt position i. The first grade seen
	 * at a position is stored as a clone, and later ones are added into it.
	 */
	List<Grade> totals = new ArrayList<Grade>();
	
    
	public AssignmentGradeLine(IGradesWrapper wrapper, Integer classId, String className) {
		super(wrapper, classId, className);
	}
	
	public AssignmentGradeLine(Integer userid, String givenName, String mi, String sn, String uid, String email, String studentId) {
		super(userid, givenName, mi, sn, uid, email, studentId);
	}
	
	public List<IGradeData> getData() {
		return data;
	}
	
	public void addData(Grade grade) {
		data.add(new AssignmentData(grade));
		
	}
	
	@Override
	public void addGrade(long qgroup, Grade grade) {
		addGrade(qgroup, grade, true);
	}
	
	public void addGrade(long qgroup, Grade grade, boolean addMissing) {
		ArrayList<Grade> gradeList = (ArrayList<Grade>) gradesMap.get(qgroup);
		
        if (gradeList == null) {
            gradeList = new ArrayList<Grade>();
            gradesMap.put(qgroup, gradeList);
            // Keeps order free of duplicates, so each group appears once.
            if (!order.contains(qgroup)) {
            	order.add(qgroup);
			}
        }
        
        if (addMissing) {
        	addMissingGrades(grade, gradeList);
		}
        gradeList.add(grade);
        // After padding and appending, size is the 1-based attempt position of this grade.
        int size = gradeList.size();

        if (size > maxAttempts) {
            maxAttempts = size;
        }
        int totalSize = totals.size();
        int diff = size - totalSize;

        // The list is no longer than totals only when this attempt position already has a total, so
        // the grade is accumulated into it. Example: group A's first grade creates totals[0], and
        // group B's first grade is added into totals[0].
        if (diff <= 0) {
            Grade g = totals.get(size - 1);
            g.addGrade(grade);
            g.addTotal(grade);
        }
        else {
            try {
                totals.add((Grade)grade.clone());
            }
            catch (Exception e) {
            }
        }
	}

	/**
	 * Pads gradeList with empty grades up to the index of the grade's id in attemptOrder; a list
	 * already at or past that index gets nothing. Example: attemptOrder [5, 7] and a list of one
	 * entry, then a new id 9 is appended, toAdd = 3 - 1 - 1 = 1, one empty grade goes in, and the
	 * grade lands at index 2.
	 */
	private void addMissingGrades(Grade grade, ArrayList<Grade> gradeList) {
		if (!attemptOrder.contains(grade.getId())) {
			attemptOrder.add(grade.getId());
			int toAdd = (attemptOrder.size() - gradeList.size()) - 1;
			for (int j = 0; j < toAdd; j++) {
				gradeList.add(EmptyGrade.getEmptyGrade());
			}
		}
		else {
			// A known id at index i pads the list to exactly i entries; a negative toAdd skips the
			// loop.
			for (int i = 0; i < attemptOrder.size(); i++) {
				Integer id = attemptOrder.get(i);
				if (grade.getId().compareTo(id) == 0) {
					int toAdd = i - gradeList.size();
					for (int j = 0; j < toAdd; j++) {
						gradeList.add(EmptyGrade.getEmptyGrade());
					}
					break;
				}
			}
		}
	}
	
    /**
	 * @return Returns the totals.
	 */
	public List<Grade> getTotals() {
		// Never returns an empty list, but the placeholder stays in totals, so a grade added
		// afterwards at position 1 is summed into it.
		if (totals.isEmpty()) {
            totals.add(EmptyGrade.getEmptyGrade());
		}
		return totals;
	}
	
	public Grade getTotal() {
		if (totals.isEmpty()) {
            totals.add(EmptyGrade.getEmptyGrade());
		}
		return totals.get(0);
	}
	/**
	 * Non-static, so each instance is tied to an enclosing AssignmentGradeLine; the Grade
	 * constructor copies the timing fields but leaves id null.
	 */
	public class AssignmentData implements IGradeData {

		private Integer id;
		private Date start;
		private Date end;
		private int attempts;
		private Long duration;
		private boolean active;
		
		public AssignmentData() {
			
		}
		
		public AssignmentData(Grade grade) {
			this.start = grade.getStart();
			this.end = grade.getEnd();
			this.attempts = grade.getAttempts();
			this.duration = grade.getDurationLong();
			this.active = grade.isActive();
		}
		
		public Integer getId() {
			return this.id;
		}
		
		public void setId(Integer id) {
			this.id = id;
		}
		
		public Date getStart() {
			return this.start;
		}
		
		public void setStart(Date start) {
			this.start = start;
		}
		
		public Date getEnd() {
			return this.end;
		}
		
		public void setEnd(Date end) {
			this.end = end;
		}
		
		public int getAttempts() {
			return this.attempts;
		}
		
		public void setAttempts(int attempts) {
			this.attempts = attempts;
		}
		
		/**
		 * Duration is in milliseconds, and parts that are zero print as blank while their spaces
		 * stay. Example: 90061000 ms gives totalMin 1501, days 1, hr 25 % 24 = 1 and min 1, so the
		 * result is "1 days 1 hrs 1 min " with the last slot empty. Under a minute, every part is
		 * blank and only "0 min" shows.
		 */
		public String getDuration() {
			if (this.duration == null) {
				return null;
			}
			long totalMin = this.duration / (1000 * 60);
			long min = totalMin % 60;
	        long hr = (totalMin / 60) % 24;
	        long days = totalMin / (24 * 60);
	        Long[] data = new Long[]{days, hr, min, totalMin};
	        String msgFmt = "{0,choice,0#|0<{0,number} days} {1,choice,0#|0<{1,number} hrs} {2,choice,0#|0<{2,number} min} {3,choice,0#0 min|0<}";
            MessageFormat msg = new MessageFormat(msgFmt);
	        return msg.format(data);
		}
		
		public Long getDurationLong() {
			return this.duration;
		}
		
		public void setDuration(Long duration) {
			this.duration = duration;
		}
		
		public boolean isActive() {
			return this.active;
		}
		
		public void setActive(boolean active) {
			this.active = active;
		}
		
		/* (non-Javadoc)
		 * @see com.tallezo.mapleta.gbk.view.grade.IGradeData#getTimeZone()
		 */
		public TimeZone getTimeZone() {
			// Comes from the system setting, not from the grade.
			return SystemConf.getTimeZone();
		}

	}
}
