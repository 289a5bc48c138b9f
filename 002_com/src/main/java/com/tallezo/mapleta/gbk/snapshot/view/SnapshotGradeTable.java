/*
 * Fills a grade table for a snapshot, where each column is a SnapshotGroup combining class or
 * external assignments. prePopulateHeaders adds one header per group and seeds per-column extra
 * data with the group's weight. mergeRecords joins class and external grade rows into one list
 * with each user's rows together, which parseRecords needs. parseRecords walks the rows, starts a
 * SnapshotGradeLine whenever the user id changes, and feeds each row's grade to the group mapped
 * by its assignment id. On each user change and at the end, it writes every group's final grade
 * into the line and adds it to that column's extra data.
 */
package com.tallezo.mapleta.gbk.snapshot.view;

import com.tallezo.mapleta.gbk.classgrades.gradeline.ClassGradesWrapper;
import com.tallezo.mapleta.gbk.classgrades.gradeline.ExternalGradesWrapper;
import com.tallezo.mapleta.gbk.snapshot.Snapshot;
import com.tallezo.mapleta.gbk.snapshot.SnapshotGroup;
import com.tallezo.mapleta.gbk.tiles.IGradesWrapper;
import com.tallezo.mapleta.gbk.view.extradata.ExtraData;
import com.tallezo.mapleta.gbk.view.grade.EmptyGrade;
import com.tallezo.mapleta.gbk.view.grade.Grade;
import com.tallezo.mapleta.gbk.view.gradeTable.GradeTable;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SnapshotGradeTable extends GradeTable {
	/**
	 * Supplies the groups, the assignment-id-to-group map and the class configuration.
	 */
	private Snapshot snapshot;
	
	public SnapshotGradeTable(int numberOfRows, Snapshot snapshot) {
		super(numberOfRows);
		this.snapshot = snapshot;
	}
	
	public void prePopulateHeaders() {
		Set<SnapshotGroup> groutSet = snapshot.getGroups();
        Iterator<SnapshotGroup> iter = groutSet.iterator();
        while (iter.hasNext()){
            SnapshotGroup group = iter.next();
            SnapshotHeaderData headerData = new SnapshotHeaderData(group);
            addHeader(headerData);
            ExtraData data = new ExtraData();
            data.setTotalPoints(group.getWeight());
            data.setNumAttempt(0);
            // Extra data is keyed by the group order as a Long, the same key parseRecords uses;
            // seeding it here makes total points the group weight, not the total of the first
            // final grade seen.
            extraDataMap.put(new Long(group.getOrder().intValue()), data);
        }
	}
	
	/**
	 * Rows must arrive grouped by user: a row joins the current line only if its user id equals
	 * the previous row's, so a user whose rows are split gets a second line.
	 */
	public void parseRecords(List<Object[]> records) {
		Iterator<Object[]> iterator;
        IGradesWrapper wrapper;
        SnapshotGradeLine gradeLine = null;
        int lastUserId = 0;
        int currentUserId = 0;
        boolean externalRecord = false;
        Object[] record = null;
        Map<Long, SnapshotGroup> gradeMap = null;
        ClassConf cc = snapshot.getClassConf();
        Assignment assignment = null;
        ExtraData data = null;
        Long order = null;
        iterator = records.iterator();
        while(iterator.hasNext()){
            /* Retrieve the next record. */
            record = iterator.next();
            
            // Only rows with exactly the external wrapper's length are treated as external; every
            // other length is read as a class row.
            externalRecord = (ExternalGradesWrapper.getWrapperSize() == record.length);
            
            if(externalRecord){
                wrapper = new ExternalGradesWrapper(record);
            }else{    
                wrapper = new ClassGradesWrapper(record);
            }
            currentUserId = new Integer(wrapper.getUserId().intValue());
            if (currentUserId != lastUserId){
                // flush the grades collected for the previous user
                if (gradeLine != null){
                	// Several assignment ids can map to the same group, so values() can repeat a
                	// group; the set makes each group count once per user.
                	Set<SnapshotGroup> groups = new HashSet<SnapshotGroup>();
                	groups.addAll(gradeMap.values());
                    for (SnapshotGroup grouping : groups){
                        Grade g = grouping.getFinalGrade();
                        // A zero final grade in a group set to ignore empties is replaced by the
                        // shared empty grade before it goes into the line and the column
                        // statistics.
                        if (g.getGrade() == 0.0f && grouping.isIgnoreEmpty()){
                            g = EmptyGrade.getEmptyGrade();
                        }
                        gradeLine.addGrade(grouping.getOrder().intValue(), g, grouping.isBonus());
                        order = new Long(grouping.getOrder().longValue());
                        data = (ExtraData)extraDataMap.get(order);
                        if (data == null){
                        	data = new ExtraData();
                        	data.setTotalPoints(g.getTotal());
                        	extraDataMap.put(order, data);
                        }
                        // Column statistics accumulate over all users: attempts are summed, the
                        // user is recorded and the score is added. lastUserId is used because the
                        // current row already belongs to the next user.
                        data.setNumAttempt(data.getNumAttempt() + g.getAttempts());
                        data.addStudent(new Long(lastUserId));
                        data.addToSummedScore(g);
                    }
                }
                // The map is fetched again for the new user before any of that user's rows are
                // applied.
                gradeMap = snapshot.getMap();
                
                
                // Class name and id come from the index positions of whichever row layout this is.
                String className = externalRecord ? (String)record[ExternalGradesWrapper.CLASSNAME] : (String)record[ClassGradesWrapper.CLASSNAME];
                Integer classId = externalRecord ? (Integer)record[ExternalGradesWrapper.CLASSID] : (Integer)record[ClassGradesWrapper.CLASSID]    ;                
                gradeLine = new SnapshotGradeLine(wrapper, classId, className);
                
                addGradeLine(gradeLine);
            }
            if(externalRecord){
                ExternalGradesWrapper ewrapper = (ExternalGradesWrapper)wrapper;
                // An external row has one date, so it becomes both start and end, and its float
                // total is widened to a Double.
                Grade grade = new Grade(0, (Float)record[ExternalGradesWrapper.SCORE], new Double(((Float)record[ExternalGradesWrapper.TOTAL]).floatValue()));
                grade.setStart(ewrapper.getDate());
                grade.setEnd(ewrapper.getDate());
                long assignmentId = ((Integer)record[ExternalGradesWrapper.EA_ID]).intValue();
                SnapshotGroup grouping = (SnapshotGroup)gradeMap.get(assignmentId);
                grouping.addGrade(assignmentId, grade);                    
            }else{
                ClassGradesWrapper cwrapper = (ClassGradesWrapper)wrapper;
                Long assignmentId = cwrapper.getAssignmentId();
                // A class row's total is the total of the assignment found in the class
                // configuration by content id.
                assignment = cc.getAssignmentByContentId(assignmentId.longValue());
                Double total = assignment.getTotal();
                Grade grade = new Grade(0, cwrapper.getScore(), total);
                grade.setStart(cwrapper.getStart());
                grade.setEnd(cwrapper.getEnd());
                
                SnapshotGroup grouping = (SnapshotGroup)gradeMap.get(assignmentId);
                grouping.addGrade(assignmentId, grade);
                
            }
            lastUserId = currentUserId;
        }
        // flush the grades collected for the last user
        if (records != null && !records.isEmpty()){
        	Set<SnapshotGroup> groups = new HashSet<SnapshotGroup>();
        	groups.addAll(gradeMap.values());
            for (SnapshotGroup grouping : groups){
                Grade g = grouping.getFinalGrade();
                if (g.getGrade() == 0.0f && grouping.isIgnoreEmpty()){
                    g = EmptyGrade.getEmptyGrade();
                }
                gradeLine.addGrade(grouping.getOrder().intValue(), g, grouping.isBonus());
                order = new Long(grouping.getOrder().longValue());
                data = (ExtraData)extraDataMap.get(order);
                if (data == null){
                	data = new ExtraData();
                	data.setTotalPoints(g.getTotal());
                	extraDataMap.put(order, data);
                }
                data.setNumAttempt(data.getNumAttempt() + g.getAttempts());
                data.addStudent(new Long(currentUserId));
                data.addToSummedScore(g);
            }
        }
    }
	/**
	 * The result has each user's rows together, class rows first and then that user's external
	 * rows; users follow HashMap order, which is not fixed.
	 */
	public List<Object[]> mergeRecords(List<Object[]> records, List<Object[]> externalRecords) {
		List<Object[]> list = new ArrayList<Object[]>();
		Map<Long, List<Object[]>> map = new HashMap<Long, List<Object[]>>();
		int size;
		
		long userid = -1;
		long lastUserid = -1;
		List<Object[]> tmpList = new ArrayList<Object[]>();
		if(records != null){
			for(Object [] record:records){
				size = record.length;
				ClassGradesWrapper wrapper = new ClassGradesWrapper(record);
				userid = wrapper.getUserId().intValue();
				// A new list is started when the user id changes; a user whose rows reappear after
				// another user's replaces the earlier list in the map, so each user's class rows
				// must be adjacent in the input.
				if(userid != lastUserid){
					tmpList = new ArrayList<Object[]>();
					map.put(userid, tmpList);
				}
				tmpList.add(record);
				lastUserid = userid;
			}
		}
		userid = -1;
		lastUserid = -1;
		tmpList = new ArrayList<Object[]>();
		if(externalRecords != null){
			for(Object [] record:externalRecords){
				size = record.length;
				ExternalGradesWrapper wrapper = new ExternalGradesWrapper(record);
				userid = wrapper.getUserId().intValue();
				
				if(userid != lastUserid){
					// External rows are appended to the user's class-row list, or to a new list
					// for users with no class rows.
					tmpList = map.get(userid);
					if (tmpList == null){
						tmpList = new ArrayList<Object[]>();
						map.put(userid, tmpList);
					}
				}
				tmpList.add(record);
				lastUserid = userid;
			}
		}
		Set<Map.Entry<Long,List<Object[]>>> set = map.entrySet();
		Iterator<Map.Entry<Long,List<Object[]>>> iter = set.iterator();
		while(iter.hasNext()){
			Map.Entry<Long,List<Object[]>> entry = iter.next();
			for(Object[] record:entry.getValue()){
				list.add(record);
			}
		}
		
		return list;
	}
	/**
	 * @return the snapshot
	 */
	public Snapshot getSnapshot() {
		return snapshot;
	}
	/**
	 * @param snapshot the snapshot to set
	 */
	public void setSnapshot(Snapshot snapshot) {
		this.snapshot = snapshot;
	}

}
