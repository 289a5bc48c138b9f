package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * One question group of an assignment: its name, how many of its questions are picked, its
 * weighting and its position (order id) in the assignment. Its questions are the
 * AssignmentQuestionGroupMapDTOs.
 */
public class AssignmentQuestionGroupDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * Kept as the DTO itself, so an assignment saved after this group was built still gives its
	 * new id to getAssignmentId.
	 */
	private AssignmentDTO assignment;
	private String name;
	private int questionsToPick;
	private int weighting;
	private int orderId;
	private List<AssignmentQuestionGroupMapDTO> questionGroupMaps;

	public AssignmentQuestionGroupDTO() {
		assignment = new AssignmentDTO();
		questionGroupMaps = new ArrayList<AssignmentQuestionGroupMapDTO>();
	}

	public AssignmentQuestionGroupDTO(AssignmentDTO assignment, String name, int questionsToPick, int weighting, int orderId) {
		this();
		this.assignment = assignment == null ? new AssignmentDTO() : assignment;
		this.name = name;
		this.questionsToPick = questionsToPick;
		this.weighting = weighting;
		this.orderId = orderId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getAssignmentId() {
		return assignment.getId();
	}

	public void setAssignmentId(long assignmentId) {
		assignment = new AssignmentDTO();
		assignment.setId(assignmentId);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getQuestionsToPick() {
		return questionsToPick;
	}

	public void setQuestionsToPick(int questionsToPick) {
		this.questionsToPick = questionsToPick;
	}

	public int getWeighting() {
		return weighting;
	}

	public void setWeighting(int weighting) {
		this.weighting = weighting;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public List<AssignmentQuestionGroupMapDTO> getQuestionGroupMaps() {
		return getQuestionGroupMaps(false);
	}

	public List<AssignmentQuestionGroupMapDTO> getQuestionGroupMaps(boolean forceRefresh) {
		// Loads when the list is empty and the group is stored, or when forced. A
		// ServiceProviderException leaves the previous list in place.
		if ((questionGroupMaps.isEmpty() && id > 0) || forceRefresh) {
			try {
				List<AssignmentQuestionGroupMapDTO> maps = ServiceFactory.assignmentQuestionGroupMapService().findByGroupId(id);
				for (AssignmentQuestionGroupMapDTO map : maps) {
					map.setGroup(this);
				}
				questionGroupMaps = maps;
			} catch (ServiceProviderException e) {
			}
		}
		return questionGroupMaps;
	}

	public void setQuestionGroupMaps(List<AssignmentQuestionGroupMapDTO> questionGroupMaps) {
		this.questionGroupMaps = questionGroupMaps == null ? new ArrayList<AssignmentQuestionGroupMapDTO>() : questionGroupMaps;
	}
}
