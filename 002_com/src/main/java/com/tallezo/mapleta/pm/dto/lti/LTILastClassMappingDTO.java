/*
 * Records, for a user login, the class id mapped to a context GUID string, as a BaseDTO with plain
 * getters and setters that check nothing.
 */
package com.tallezo.mapleta.pm.dto.lti;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

public class LTILastClassMappingDTO extends BaseDTO {
	
	private static final long serialVersionUID = -1128617792552329414L;
	
	private String contextGuid;
	private long classId;
	private String userLogin;
	
	public LTILastClassMappingDTO() {
		super();
	}
	
	public LTILastClassMappingDTO(String contextGuid, long classId, String userLogin) {
		super();
		this.setContextGuid(contextGuid);
		this.setClassId(classId);
		this.setUserLogin(userLogin);
	}

	public String getContextGuid() {
		return contextGuid;
	}

	public void setContextGuid(String contextGuid) {
		this.contextGuid = contextGuid;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	/**
	 * setId discards its argument and getId always returns 0, so the record carries no id beyond
	 * its context GUID, class id and user login.
	 */
	public void setId(long id) {
	}

	public long getId() {
		return 0;
	}

	public String getUserLogin() {
		return userLogin;
	}

	public void setUserLogin(String userLogin) {
		this.userLogin = userLogin;
	}
}
