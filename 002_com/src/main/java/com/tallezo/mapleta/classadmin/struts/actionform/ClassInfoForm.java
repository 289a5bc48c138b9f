/*
 * Carries the class information page's values as plain bean properties: Struts fills them from the
 * request and the saving code reads them back. The constructor and the Struts reset put the same
 * defaults in place, so a new form and a reused one start alike. The getters and setters only
 * store and return values, with no checks or conversions, so any value rules belong to the code
 * that reads the form.
 */
package com.tallezo.mapleta.classadmin.struts.actionform;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form for the class information page that SaveClass persists. A class id of -1 means a new class,
 * a parent of -1 a class without parent.
 */
public class ClassInfoForm extends ActionForm {

	/**
	 * ActionForm is serializable; the fixed id lets a stored form be read back as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so a setter can store null here and in parent; reset never does, using -1 for "none"
	 * instead.
	 */
	private Long classId;
	private Long parent;
	private String courseId;
	private String className;
	private String classShortName;
	private String school;
	private String description;
	private String descriptionUrl;
	private String descriptionUrlText;
	private String detailsHtml;
	private int assignmentDisplayMode;
	private double weight;
	private boolean updateInstructor;
	private String uid;
	private boolean featured;
	private boolean registrationLocked;
	private boolean anonymousAccess;
	private boolean allowDrop;
	/**
	 * A primitive long, so unlike classId and parent it can never be null; reset makes it 4.
	 */
	private long defaultRoleId;

	/**
	 * Calling reset with null mapping and request works because the reset here reads neither
	 * argument.
	 */
	public ClassInfoForm() {
		super();
		// Gives a form made outside the Struts cycle the same defaults that Struts sets before
		// each fill.
		reset(null, null);
	}

	/**
	 * Struts calls reset before filling the form from the request, so every field the request
	 * leaves out has its default: no class, no parent, empty texts, unchecked boxes, and the
	 * student role (4) for new members.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		// The base reset runs first, so the defaults set below are the ones that remain.
		super.reset(mapping, request);
		// The -1L is autoboxed into the Long field; -1 stands for a class not yet saved.
		this.setClassId(-1L);
		this.setParent(-1L);
		this.setCourseId("");
		this.setClassName("");
		this.setClassShortName("");
		this.setSchool("");
		this.setDescription("");
		this.setDescriptionUrl("");
		this.setDescriptionUrlText("");
		this.setDetailsHtml("");
		this.setAssignmentDisplayMode(0);
		// The int 0 widens to 0.0 for the double field.
		this.setWeight(0);
		this.setUpdateInstructor(false);
		this.setUid("");
		// Check boxes default to false here because an unticked box sends nothing, so after a fill
		// a box is true only when it was ticked.
		this.setFeatured(false);
		this.setRegistrationLocked(false);
		this.setAnonymousAccess(false);
		this.setAllowDrop(false);
		// 4L is a role id, stored as a long to match the field.
		this.setDefaultRoleId(4L);

	}

	public Long getClassId() {
		return classId;
	}

	public void setClassId(Long classId) {
		this.classId = classId;
	}

	public Long getParent() {
		return parent;
	}

	public void setParent(Long parent) {
		this.parent = parent;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassShortName() {
		return classShortName;
	}

	public void setClassShortName(String classShortName) {
		this.classShortName = classShortName;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescriptionUrl() {
		return descriptionUrl;
	}

	public void setDescriptionUrl(String descriptionUrl) {
		this.descriptionUrl = descriptionUrl;
	}

	public String getDescriptionUrlText() {
		return descriptionUrlText;
	}

	public void setDescriptionUrlText(String descriptionUrlText) {
		this.descriptionUrlText = descriptionUrlText;
	}

	public String getDetailsHtml() {
		return detailsHtml;
	}

	public void setDetailsHtml(String detailsHtml) {
		this.detailsHtml = detailsHtml;
	}

	public int getAssignmentDisplayMode() {
		return assignmentDisplayMode;
	}

	public void setAssignmentDisplayMode(int assignmentDisplayMode) {
		this.assignmentDisplayMode = assignmentDisplayMode;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public boolean isUpdateInstructor() {
		return updateInstructor;
	}

	public void setUpdateInstructor(boolean updateInstructor) {
		this.updateInstructor = updateInstructor;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean isFeatured() {
		return featured;
	}

	public void setFeatured(boolean featured) {
		this.featured = featured;
	}

	public boolean isRegistrationLocked() {
		return registrationLocked;
	}

	public void setRegistrationLocked(boolean registrationLocked) {
		this.registrationLocked = registrationLocked;
	}

	public boolean isAnonymousAccess() {
		return anonymousAccess;
	}

	public void setAnonymousAccess(boolean anonymousAccess) {
		this.anonymousAccess = anonymousAccess;
	}

	public boolean isAllowDrop() {
		return allowDrop;
	}

	public void setAllowDrop(boolean allowDrop) {
		this.allowDrop = allowDrop;
	}

	public long getDefaultRoleId() {
		return defaultRoleId;
	}

	/**
	 * Accepts any long; nothing here checks that the id names an existing role.
	 */
	public void setDefaultRoleId(long defaultRoleId) {
		this.defaultRoleId = defaultRoleId;
	}

}
