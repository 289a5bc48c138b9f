/*
 * Carries the values of one LTI launch, namely consumer key, course id, resource link id, user
 * login, class and assignment ids, sourced id and result URL, as a BaseDTO. The full constructor
 * is the only place that converts input: it takes the two ids as strings and parses them to long,
 * while every other field is stored as given.
 */
package com.tallezo.mapleta.pm.dto.lti;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

public class LTILaunchDTO extends BaseDTO {

	private static final long serialVersionUID = -1128617792552329414L;
	
	private String consumerKey;
	private String courseId;
	private String resourceLinkId;
	private long classId;
	private long assignmentId;
	private String userLogin;
	private String sourcedId;
	private String resultUrl;
	
	public LTILaunchDTO() {
		super();
	}
	
	/**
	 * Long.parseLong throws NumberFormatException when classId or assignmentId is null, empty or
	 * not a decimal long; for example "42" becomes 42 but "abc" fails. The exception leaves the
	 * constructor, so the caller never receives a partly filled object.
	 */
	public LTILaunchDTO(String consumerKey, String courseId, String resourceLinkId, String userLogin, String classId,
			String assignmentId, String sourcedId, String resultUrl) {
		super();
		this.consumerKey = consumerKey;
		this.courseId = courseId;
		this.resourceLinkId = resourceLinkId;
		this.userLogin = userLogin;
		this.setClassId(Long.parseLong(classId));
		this.setAssignmentId(Long.parseLong(assignmentId));
		this.sourcedId = sourcedId;
		this.setResultUrl(resultUrl);
	}

	/**
	 * The id is fixed at 0; setId ignores its argument.
	 */
	@Override
	public void setId(long id) {
	}

	@Override
	public long getId() {
		return 0;
	}

	public String getConsumerKey() {
		return consumerKey;
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getUserLogin() {
		return userLogin;
	}

	public void setUserLogin(String userLogin) {
		this.userLogin = userLogin;
	}

	public String getSourcedId() {
		return sourcedId;
	}

	public void setSourcedId(String sourcedId) {
		this.sourcedId = sourcedId;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public String getResultUrl() {
		return resultUrl;
	}

	public void setResultUrl(String resultUrl) {
		this.resultUrl = resultUrl;
	}

	public String getResourceLinkId() {
		return resourceLinkId;
	}

	public void setResourceLinkId(String resourceLinkId) {
		this.resourceLinkId = resourceLinkId;
	}

	public long getAssignmentId() {
		return assignmentId;
	}

	public void setAssignmentId(long assignmentId) {
		this.assignmentId = assignmentId;
	}
}
