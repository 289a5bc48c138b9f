/*
 * Maps one lmsRole string to a role id and role name kept alongside it, with an id of its own, as
 * a BaseDTO whose setters store values unchecked.
 */
package com.tallezo.mapleta.pm.dto.lti;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

public class LTIRoleMappingDTO extends BaseDTO {
	
	private static final long serialVersionUID = -1128617792552329414L;
	
	private long id;
	private String lmsRole;
	/**
	 * The id and the name are stored separately, so nothing keeps mapletaRoleName in step with
	 * mapletaRoleId when either setter is called.
	 */
	private long mapletaRoleId;
	private String mapletaRoleName;
	
	public LTIRoleMappingDTO() {
		super();
	}
	
	public LTIRoleMappingDTO(long id, String lmsRole, long mapletaRoleId, String mapletaRoleName) {
		super();
		this.setId(id);
		this.setLmsRole(lmsRole);
		this.setMapletaRoleId(mapletaRoleId);
		this.setMapletaRoleName(mapletaRoleName);
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return this.id;
	}

	public String getLmsRole() {
		return lmsRole;
	}

	public void setLmsRole(String lmsRole) {
		this.lmsRole = lmsRole;
	}

	public long getMapletaRoleId() {
		return mapletaRoleId;
	}

	public void setMapletaRoleId(long mapletaRoleId) {
		this.mapletaRoleId = mapletaRoleId;
	}

	public String getMapletaRoleName() {
		return mapletaRoleName;
	}

	public void setMapletaRoleName(String mapletaRoleName) {
		this.mapletaRoleName = mapletaRoleName;
	}
}
