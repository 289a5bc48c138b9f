/*
 * Holds one assignment's stored fields and loads its question groups from the assignment question
 * group service on demand. Identity is the numeric id: equals matches on id alone, and compareTo
 * returns 0 for equal ids and otherwise orders by name. The owning class is held as a ClassDTO
 * placeholder. setClassId writes the id into that placeholder, and getClassDTO resolves it through
 * BaseDTO.getObject.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AssignmentDTO extends BaseDTO implements Comparable<AssignmentDTO> {


	ClassDTO classDTO;
	private List<AssignmentQuestionGroupDTO> assignmentQuestionGroups;
	private long id;
	private String name;
	private Date lastModified;
	Double totalPoints;
	double weighting;
	private String uid;


	public AssignmentDTO(){
		classDTO = new ClassDTO();
		assignmentQuestionGroups = new ArrayList<AssignmentQuestionGroupDTO>();
		totalPoints = null;

		weighting = 0.0;
		uid = null;
	}

	/**
	 * Equal ids give 0 even when the names differ. Otherwise the result comes from
	 * String.compareTo on the names, so name must be non-null whenever the ids differ.
	 */
	public int compareTo(AssignmentDTO adto) {
		
		if (id==adto.id)
			return 0;
		else
			return name.compareTo(adto.name);

	}

	/**
	 * Only scalar fields are copied; the class, question groups and uid stay as they are. With
	 * makeTransient true the id becomes 0, so the copy never loads groups through
	 * getAssignmentQuestionGroups.
	 */
	public void copyFrom(AssignmentDTO assignmentDtoFrom, boolean makeTransient) {
		setId(makeTransient?0:assignmentDtoFrom.getId());
		setName(assignmentDtoFrom.getName());
		setLastModified(assignmentDtoFrom.lastModified);
		setTotalPoints(assignmentDtoFrom.getTotalPoints());
		setWeighting(assignmentDtoFrom.getWeighting());

	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AssignmentDTO))
			return false;
		AssignmentDTO adto = (AssignmentDTO)o;
		if (this==adto)
			return true;
		else if (this.id==adto.id)
			return true;
		return false;
	}

	public List<AssignmentQuestionGroupDTO> getAssignmentQuestionGroups() {
		return getAssignmentQuestionGroups(false);
	}
	public List<AssignmentQuestionGroupDTO> getAssignmentQuestionGroups(boolean forceRefresh) {
		// A lookup runs when forceRefresh is set or when the list is empty and the id is positive.
		// A ServiceProviderException is swallowed and the current list is kept.
		if ((assignmentQuestionGroups.isEmpty() && id>0) || forceRefresh) {
			try {
				assignmentQuestionGroups = ServiceFactory.assignmentQuestionGroupService().findByAssignmentId(id);
			} catch (ServiceProviderException e) {
			}

		}
		return assignmentQuestionGroups;
	}

	public ClassDTO getClassDTO() {
		// The field is replaced by whatever getObject returns, so later calls start from the
		// resolved object.
		classDTO = (ClassDTO) BaseDTO.getObject(classDTO);
		return classDTO;
	}

	public long getClassId() {
		// Reads the held placeholder directly without resolving it through getObject.
		return classDTO.getCid();
	}

	public long getId() {
		return id;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public String getName() {
		return  name;
	}

	public Double getTotalPoints() {

		return totalPoints;
	}

	public double getWeighting() {
		return weighting;
	}

	public void setAssignmentQuestionGroups(List<AssignmentQuestionGroupDTO> assignmentQuestionGroups) {
		this.assignmentQuestionGroups = assignmentQuestionGroups;
	}

	public void setClassDTO(ClassDTO classDTO) {
		// A null argument becomes a fresh ClassDTO, so getClassId and setClassId always have an
		// object to work on.
		this.classDTO = classDTO==null?new ClassDTO():classDTO;
	}

	public void setClassId(long classId) {
		classDTO.setObjectId(classId);

	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTotalPoints(Double totalPoints) {
		this.totalPoints = totalPoints;

	}

	public void setWeighting(double weighting) {
		this.weighting = weighting;
	}

	public String getUid() {
		return uid==null?null:uid.trim();
	}

	public void setUid(String uid) {
		// The value is trimmed on both set and get, and null stays null.
		this.uid = uid==null?null:uid.trim();
	}




}
