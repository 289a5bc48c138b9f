/*
 * Holds one pairing of a course GUID string with a numeric class id as a BaseDTO. Both
 * constructors call super(), and the full one passes each value through its setter.
 */
package com.tallezo.mapleta.pm.dto.lti;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

public class LTIClassMappingDTO extends BaseDTO {

	
	private static final long serialVersionUID = -1128617792552329414L;
	
	private String courseGuid;
	private long classId;
	
	public LTIClassMappingDTO() {
		super();
	}
	
	public LTIClassMappingDTO(String courseGuid, long classId) {
		super();
		this.setCourseGuid(courseGuid);
		this.setClassId(classId);
	}

	public String getCourseGuid() {
		return courseGuid;
	}

	public void setCourseGuid(String courseGuid) {
		this.courseGuid = courseGuid;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	/**
	 * setId discards its argument and getId always returns 0, so the mapping has no numeric id
	 * beyond its two fields.
	 */
	public void setId(long id) {
	}

	public long getId() {
		return 0;
	}
}
