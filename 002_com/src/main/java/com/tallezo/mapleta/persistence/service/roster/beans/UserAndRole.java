package com.tallezo.mapleta.persistence.service.roster.beans;

import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Role;

/**
 * A profile together with the class role it was created for.
 */
public class UserAndRole {

	private final UserDTO user;
	private final Role role;

	public UserAndRole(UserDTO user, Role role) {
		this.user = user;
		this.role = role;
	}

	public UserDTO getUser() {
		return user;
	}

	public Role getRole() {
		return role;
	}
}
