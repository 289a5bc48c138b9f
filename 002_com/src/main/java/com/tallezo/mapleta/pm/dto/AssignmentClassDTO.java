package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.Date;

/**
 * One row of assignment_class: an assignment as placed in a class, with the name, position, points
 * and weighting it has there, and an optional parent row.
 */
public class AssignmentClassDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private long id;
	private long classId;
	private long assignmentId;
	private String name;
	private long orderId;
	private double totalpoints;
	private double weighting;
	private Date lastModified;
	/**
	 * Null means no parent row.
	 */
	private Long parentId;
	/**
	 * Loaded on first use by getAssignmentDTO.
	 */
	private AssignmentDTO assignmentDTO;

	public AssignmentClassDTO() {
		lastModified = new Date();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public long getAssignmentId() {
		return assignmentId;
	}

	public void setAssignmentId(long assignmentId) {
		// A different assignment drops the one loaded before.
		if (assignmentDTO != null && assignmentDTO.getId() != assignmentId) {
			assignmentDTO = null;
		}
		this.assignmentId = assignmentId;
	}

	/**
	 * Returns the assignment this row places, loading it the first time. Null when the id is not
	 * set or the assignment cannot be loaded.
	 */
	public AssignmentDTO getAssignmentDTO() {
		if (assignmentDTO == null && assignmentId > 0) {
			try {
				assignmentDTO = ServiceFactory.assignmentService().findById(assignmentId);
			} catch (ServiceProviderException e) {
			}
		}
		return assignmentDTO;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public double getTotalpoints() {
		return totalpoints;
	}

	public void setTotalpoints(double totalpoints) {
		this.totalpoints = totalpoints;
	}

	public double getWeighting() {
		return weighting;
	}

	public void setWeighting(double weighting) {
		this.weighting = weighting;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		// Null and 0 both mean no parent, as a NULL parent column reads back as 0.
		this.parentId = (parentId == null || parentId == 0) ? null : parentId;
	}
}
