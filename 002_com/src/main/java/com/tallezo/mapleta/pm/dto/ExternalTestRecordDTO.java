package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.Date;

/**
 * The score of one user on an external assignment in a class (a row of the external_testrecord
 * table). The assignment, the user, the user who entered the score and the class are held as
 * objects; setting only their ids leaves placeholders that the getters load on first use.
 */
public class ExternalTestRecordDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private long id;
	private ExternalAssignmentDTO assignment = new ExternalAssignmentDTO();
	private UserDTO user = new UserDTO();
	private UserDTO addedBy = new UserDTO();
	private ClassDTO classDTO = new ClassDTO();
	private double score;
	private double passingScore;
	private Date date;
	private String comment;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public ExternalAssignmentDTO getAssignment() {
		assignment = (ExternalAssignmentDTO) BaseDTO.getObject(assignment);
		return assignment;
	}

	public void setAssignment(ExternalAssignmentDTO assignment) {
		this.assignment = assignment == null ? new ExternalAssignmentDTO() : assignment;
	}

	/**
	 * Reads the id without loading the assignment, so an assignment saved after it was set here
	 * gives its new id.
	 */
	public long getAssignmentId() {
		return assignment.getId();
	}

	public void setAssignmentId(long assignmentId) {
		assignment.setObjectId(assignmentId);
	}

	public UserDTO getUser() {
		user = (UserDTO) BaseDTO.getObject(user);
		return user;
	}

	public void setUser(UserDTO user) {
		this.user = user == null ? new UserDTO() : user;
	}

	public long getUserId() {
		return user.getId();
	}

	public void setUserId(long userId) {
		user.setObjectId(userId);
	}

	public UserDTO getAddedBy() {
		addedBy = (UserDTO) BaseDTO.getObject(addedBy);
		return addedBy;
	}

	public void setAddedBy(UserDTO addedBy) {
		this.addedBy = addedBy == null ? new UserDTO() : addedBy;
	}

	public long getAddedById() {
		return addedBy.getId();
	}

	public void setAddedById(long addedById) {
		addedBy.setObjectId(addedById);
	}

	public ClassDTO getClassDTO() {
		classDTO = (ClassDTO) BaseDTO.getObject(classDTO);
		return classDTO;
	}

	public void setClassDTO(ClassDTO classDTO) {
		this.classDTO = classDTO == null ? new ClassDTO() : classDTO;
	}

	public long getClassId() {
		return classDTO.getCid();
	}

	public void setClassId(long classId) {
		classDTO.setObjectId(classId);
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public double getPassingScore() {
		return passingScore;
	}

	public void setPassingScore(double passingScore) {
		this.passingScore = passingScore;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
