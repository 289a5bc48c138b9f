/*
 * Holds the fields of one attempt record for the persistence layer to fill and read. The
 * assignment and user fields start as empty objects and are swapped for whatever BaseDTO.getObject
 * returns when their getters run. The class, the proctor and every other value are plain fields
 * that are never loaded. The id setters for assignment and user hand the id to the object already
 * held instead of building a new one, so calling setAssignment or setUser after setAssignmentId or
 * setUserId discards that id.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;
import com.tallezo.mapleta.pm.usertype.GradeProperties;

import java.util.Date;

/**
 * One attempt of a user at an assignment in a class (a row of the testrecord table). The
 * assignment and the user are held as objects; setting only their ids leaves placeholders that
 * getAssignment and getUser load on first use.
 */
public class TestRecordDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * Never null, because setAssignment substitutes an empty AssignmentDTO.
	 */
	private AssignmentDTO assignment = new AssignmentDTO();
	/**
	 * Never null, because setUser substitutes an empty UserDTO.
	 */
	private UserDTO user = new UserDTO();
	/**
	 * Kept as a bare id, unlike assignment and user, so no class object is built or loaded for a
	 * record.
	 */
	private long classId;
	private boolean active;
	/**
	 * In milliseconds.
	 */
	private long duration;
	private boolean fullyGraded;
	private boolean passFail;
	private Date edited;
	private Date expiry;
	private Date lastAction;
	private Date start;
	/**
	 * Held as a double while passingScore is an int, so comparing the two widens the int threshold
	 * to a double.
	 */
	private double score;
	private int mode;
	private long proctorId;
	/**
	 * Has no default, unlike assignment and user, so it stays null until setGradeProperties is
	 * called.
	 */
	private GradeProperties gradeProperties;
	private String remoteAddress;
	private int lastQuestionWorked;
	private int gradeType;
	private int passingScore;
	private String externalData;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public AssignmentDTO getAssignment() {
		// The result is stored back in the field, so later calls, and getAssignmentId, see the
		// object getObject returned rather than the placeholder.
		assignment = (AssignmentDTO) BaseDTO.getObject(assignment);
		return assignment;
	}

	public void setAssignment(AssignmentDTO assignment) {
		this.assignment = assignment == null ? new AssignmentDTO() : assignment;
	}

	/**
	 * Reads the id without loading the assignment.
	 */
	public long getAssignmentId() {
		return assignment.getId();
	}

	public void setAssignmentId(long assignmentId) {
		// Acts on the object already held rather than a new one, so an AssignmentDTO passed to
		// setAssignment earlier, and anything else holding that object, receives this call.
		assignment.setObjectId(assignmentId);
	}

	public UserDTO getUser() {
		// Stored back in the field for the same reason as in getAssignment, so getUserId then
		// reads the returned object.
		user = (UserDTO) BaseDTO.getObject(user);
		return user;
	}

	public void setUser(UserDTO user) {
		this.user = user == null ? new UserDTO() : user;
	}

	/**
	 * Reads the id without loading the user.
	 */
	public long getUserId() {
		return user.getId();
	}

	public void setUserId(long userId) {
		// Like setAssignmentId, this goes to the UserDTO already held, which may be one given to
		// setUser by the caller.
		user.setObjectId(userId);
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		// The value is stored as given, in milliseconds; for example, 90000 is a minute and a
		// half.
		this.duration = duration;
	}

	public boolean isFullyGraded() {
		return fullyGraded;
	}

	public void setFullyGraded(boolean fullyGraded) {
		this.fullyGraded = fullyGraded;
	}

	public boolean isPassFail() {
		return passFail;
	}

	public void setPassFail(boolean passFail) {
		this.passFail = passFail;
	}

	public Date getEdited() {
		return edited;
	}

	public void setEdited(Date edited) {
		this.edited = edited;
	}

	public Date getExpiry() {
		return expiry;
	}

	public void setExpiry(Date expiry) {
		this.expiry = expiry;
	}

	public Date getLastAction() {
		return lastAction;
	}

	public void setLastAction(Date lastAction) {
		this.lastAction = lastAction;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public long getProctorId() {
		return proctorId;
	}

	public void setProctorId(long proctorId) {
		this.proctorId = proctorId;
	}

	public GradeProperties getGradeProperties() {
		return gradeProperties;
	}

	public void setGradeProperties(GradeProperties gradeProperties) {
		this.gradeProperties = gradeProperties;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public int getLastQuestionWorked() {
		return lastQuestionWorked;
	}

	public void setLastQuestionWorked(int lastQuestionWorked) {
		this.lastQuestionWorked = lastQuestionWorked;
	}

	public int getGradeType() {
		return gradeType;
	}

	public void setGradeType(int gradeType) {
		this.gradeType = gradeType;
	}

	public int getPassingScore() {
		return passingScore;
	}

	public void setPassingScore(int passingScore) {
		// The field is an int, so a fractional threshold must be rounded by the caller before it
		// is set.
		this.passingScore = passingScore;
	}

	public String getExternalData() {
		return externalData;
	}

	public void setExternalData(String externalData) {
		this.externalData = externalData;
	}
}
