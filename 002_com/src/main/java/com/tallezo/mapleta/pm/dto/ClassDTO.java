package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.Date;
import java.util.UUID;

/**
 * A class: a container for assignments, question banks and users. A cid of 0 or less means the
 * class is not stored yet. The parent class and the instructor are loaded on first use from their
 * ids. The settings of the class form that the classes table has no column for (short name,
 * description, link text, details, display mode, weight, anonymous access, allow drop, default
 * role) are kept on this object only.
 */
public class ClassDTO extends BaseDTO implements Cloneable {

	private static final long serialVersionUID = 1L;

	private long cid;
	private String name;
	private Long instructorId;
	private boolean deleted;
	private boolean featured;
	private Date creationDate;
	/**
	 * 0 for a root class.
	 */
	private long parentId;
	private String school;
	private String descriptionUrl;
	private String dirName;
	private boolean visible;
	private boolean registrationLocked;
	private String courseId;
	private Date lastmodified;
	private UUID uid;
	private UUID originalInstance;
	private ClassDTO parent;
	private UserDTO instructor;
	private String shortName;
	private String description;
	private String descriptionUrlText;
	private String detailsHtml;
	private int assignmentDisplayMode;
	private double weight;
	private boolean anonymousAccess;
	private boolean allowDrop;
	private long defaultRoleId;

	public long getId() {
		return cid;
	}

	public void setId(long id) {
		this.cid = id;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getInstructorId() {
		return instructorId;
	}

	public void setInstructorId(Long instructorId) {
		this.instructorId = instructorId;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isFeatured() {
		return featured;
	}

	public void setFeatured(boolean featured) {
		this.featured = featured;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * Null for a root class, so that a root is stored with no parent.
	 */
	public Long getParentId() {
		return parentId == 0 ? null : Long.valueOf(parentId);
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	/**
	 * The parent class, read when first asked for; null for a root class.
	 */
	public ClassDTO getParent() {
		if (parentId == 0) {
			return null;
		}
		if (parent == null || parent.getCid() != parentId) {
			try {
				parent = ServiceFactory.classesService().findByID(parentId);
			} catch (ServiceProviderException e) {
				throw new IllegalStateException(e);
			}
		}
		return parent;
	}

	public void setParent(ClassDTO parent) {
		this.parent = parent;
		this.parentId = parent == null ? 0 : parent.getCid();
	}

	/**
	 * The instructor's profile, read when first asked for; null when the class has no instructor.
	 */
	public UserDTO getInstructor() {
		if (instructorId == null || instructorId.longValue() == 0) {
			return null;
		}
		if (instructor == null || instructor.getId() != instructorId.longValue()) {
			try {
				instructor = ServiceFactory.profileService().findProfileById(instructorId.longValue());
			} catch (ServiceProviderException e) {
				throw new IllegalStateException(e);
			}
		}
		return instructor;
	}

	public void setInstructor(UserDTO instructor) {
		this.instructor = instructor;
		this.instructorId = instructor == null ? null : Long.valueOf(instructor.getId());
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getDescriptionUrl() {
		return descriptionUrl;
	}

	public void setDescriptionUrl(String descriptionUrl) {
		this.descriptionUrl = descriptionUrl;
	}

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isRegistrationLocked() {
		return registrationLocked;
	}

	public void setRegistrationLocked(boolean registrationLocked) {
		this.registrationLocked = registrationLocked;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public Date getLastmodified() {
		return lastmodified;
	}

	public void setLastmodified(Date lastmodified) {
		this.lastmodified = lastmodified;
	}

	public UUID getUid() {
		return uid;
	}

	public void setUid(UUID uid) {
		this.uid = uid;
	}

	public UUID getOriginalInstance() {
		return originalInstance;
	}

	public void setOriginalInstance(UUID originalInstance) {
		this.originalInstance = originalInstance;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDescriptionUrlText(String descriptionUrlText) {
		this.descriptionUrlText = descriptionUrlText;
	}

	public void setDetailsHtml(String detailsHtml) {
		this.detailsHtml = detailsHtml;
	}

	public void setAssignmentDisplayMode(int assignmentDisplayMode) {
		this.assignmentDisplayMode = assignmentDisplayMode;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public void setAnonymousAccess(boolean anonymousAccess) {
		this.anonymousAccess = anonymousAccess;
	}

	public void setAllowDrop(boolean allowDrop) {
		this.allowDrop = allowDrop;
	}

	public void setDefaultRoleId(long defaultRoleId) {
		this.defaultRoleId = defaultRoleId;
	}

	/**
	 * Two classes are equal when they have the same cid.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ClassDTO))
			return false;
		return cid == ((ClassDTO) o).cid;
	}

	@Override
	public int hashCode() {
		return (int) (cid ^ (cid >>> 32));
	}

	/**
	 * A shallow copy: the parent and instructor objects are shared.
	 */
	@Override
	public ClassDTO clone() {
		try {
			return (ClassDTO) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
