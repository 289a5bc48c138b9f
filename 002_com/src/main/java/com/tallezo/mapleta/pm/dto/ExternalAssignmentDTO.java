package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.Date;

/**
 * An assignment graded outside the system, whose scores are entered or imported into a class
 * gradebook (a row of the external_assignment table). An id of 0 or less means it is not stored
 * yet.
 */
public class ExternalAssignmentDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * Never null, because setClassDTO substitutes an empty ClassDTO.
	 */
	private ClassDTO classDTO = new ClassDTO();
	private String name;
	/**
	 * A percentage of the class total, 0 when the assignment is not weighted.
	 */
	private double weighting;
	private Double totalPoints;
	private Date lastModified;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public ClassDTO getClassDTO() {
		classDTO = (ClassDTO) BaseDTO.getObject(classDTO);
		return classDTO;
	}

	public void setClassDTO(ClassDTO classDTO) {
		this.classDTO = classDTO == null ? new ClassDTO() : classDTO;
	}

	/**
	 * Reads the id without loading the class.
	 */
	public long getClassId() {
		return classDTO.getCid();
	}

	public void setClassId(long classId) {
		classDTO = new ClassDTO();
		classDTO.setObjectId(classId);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getWeighting() {
		return weighting;
	}

	public void setWeighting(double weighting) {
		this.weighting = weighting;
	}

	public Double getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(Double totalPoints) {
		this.totalPoints = totalPoints;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
