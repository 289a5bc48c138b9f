/*
 * Models a role as an id, a name, a role type and twenty-two privilege flags, plus an
 * extendClassPrivileges flag. The id doubles as a Role ordinal: getRoleOrdinal casts it, and
 * atLeast compares two ordinals by their position in the fixed ranking in rank.
 * updateAdminPrivileges merges another role's flags into this one with OR, so calling it can only
 * add privileges. Everything but the id is left out of equals and hashCode, so a role whose flags
 * change still matches its earlier copy in a set or map.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;
import com.tallezo.mapleta.session.Role;

/**
 * A role with its privileges, as a system role of a user or as the role a user holds in a class.
 * The role type tells the kind of role: 0 administrator, 1 faculty, 2 student. The id of a
 * built-in role is the ordinal of its {@link Role}. Equality is by id.
 */
public class RolePrivilegesDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * These are the values for roleType. setRoleType accepts any int, and a value outside 0 to 2
	 * makes isAdminRole, isFacultyRole and isStudentRole all false.
	 */
	public static final int ADMIN_ROLE_TYPE = 0;
	public static final int FACULTY_ROLE_TYPE = 1;
	public static final int STUDENT_ROLE_TYPE = 2;

	/**
	 * This is the only value that equals and hashCode use.
	 */
	private long id;
	private String name;
	/**
	 * Starts as the student type, so a new object reports isStudentRole true before setRoleType
	 * runs.
	 */
	private int roleType = STUDENT_ROLE_TYPE;
	/**
	 * Neither updateAdminPrivileges nor equals reads or changes this; only its own setter does.
	 */
	private boolean extendClassPrivileges;
	private boolean viewUser;
	private boolean editUser;
	private boolean createUser;
	private boolean deleteUser;
	private boolean viewClass;
	private boolean editClass;
	private boolean createClass;
	private boolean deleteClass;
	private boolean viewRole;
	private boolean editRole;
	private boolean createRole;
	private boolean deleteRole;
	private boolean viewSystemStatus;
	private boolean viewSystemSettings;
	private boolean editSystemSettings;
	private boolean viewUserFields;
	private boolean editUserFields;
	private boolean viewActiveUsers;
	private boolean editActiveUsers;
	private boolean viewLogUtility;
	private boolean viewUsage;
	private boolean editLti;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRoleType() {
		return roleType;
	}

	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}

	/**
	 * The ordinal of the {@link Role} this role stands for, which is its id.
	 */
	public int getRoleOrdinal() {
		// The cast keeps the low 32 bits, so the result matches a Role ordinal only while the id
		// fits in an int. A new object, with id 0, gives 0.
		return (int) id;
	}

	public boolean isExtendClassPrivileges() {
		return extendClassPrivileges;
	}

	public void setExtendClassPrivileges(boolean extendClassPrivileges) {
		this.extendClassPrivileges = extendClassPrivileges;
	}

	/**
	 * Reads roleType only, not the id. A role whose id is the ADMINISTRATOR ordinal but whose type
	 * is faculty answers false here, while atLeast(Role.ADMINISTRATOR) can still be true for it.
	 */
	public boolean isAdminRole() {
		return roleType == ADMIN_ROLE_TYPE;
	}

	public boolean isFacultyRole() {
		return roleType == FACULTY_ROLE_TYPE;
	}

	public boolean isStudentRole() {
		return roleType == STUDENT_ROLE_TYPE;
	}

	/**
	 * True when this role ranks at or above the given class role. From low to high the ranks are
	 * student, proctor, instructor, administrator; any other role ranks below them all.
	 */
	public boolean atLeast(Role role) {
		// Both sides go through rank, so the result depends on position in the ranking, not on the
		// raw ordinals. For example, a role whose id is the INSTRUCTOR ordinal gives rank 2
		// against 1 for PROCTOR (true) and 2 against 3 for ADMINISTRATOR (false). Two unranked
		// roles both rank -1 and so compare true. A null role throws NullPointerException.
		return rank(getRoleOrdinal()) >= rank(role.getRoleOrdinal());
	}

	private static int rank(int roleOrdinal) {
		// The array order is the ranking, with index 0 the lowest; a new array is built on each
		// call.
		Role[] ranking = { Role.STUDENT, Role.PROCTOR, Role.INSTRUCTOR, Role.ADMINISTRATOR };
		for (int i = 0; i < ranking.length; i++) {
			if (ranking[i].getRoleOrdinal() == roleOrdinal)
				return i;
		}
		// -1 sits below index 0, so an ordinal outside the ranking loses to every ranked role but
		// is at least any other unranked one.
		return -1;
	}

	/**
	 * Adds to this role every privilege the given system role grants. Privileges this role has
	 * already are kept.
	 */
	public void updateAdminPrivileges(RolePrivilegesDTO systemRole) {
		// Each line ORs one flag, so a flag already true stays true. With systemRole null, this
		// first line throws NullPointerException before any flag changes. The id, name, roleType
		// and extendClassPrivileges are not merged.
		viewUser = viewUser || systemRole.isViewUser();
		editUser = editUser || systemRole.isEditUser();
		createUser = createUser || systemRole.isCreateUser();
		deleteUser = deleteUser || systemRole.isDeleteUser();
		viewClass = viewClass || systemRole.isViewClass();
		editClass = editClass || systemRole.isEditClass();
		createClass = createClass || systemRole.isCreateClass();
		deleteClass = deleteClass || systemRole.isDeleteClass();
		viewRole = viewRole || systemRole.isViewRole();
		editRole = editRole || systemRole.isEditRole();
		createRole = createRole || systemRole.isCreateRole();
		deleteRole = deleteRole || systemRole.isDeleteRole();
		viewSystemStatus = viewSystemStatus || systemRole.isViewSystemStatus();
		viewSystemSettings = viewSystemSettings || systemRole.isViewSystemSettings();
		editSystemSettings = editSystemSettings || systemRole.isEditSystemSettings();
		viewUserFields = viewUserFields || systemRole.isViewUserFields();
		editUserFields = editUserFields || systemRole.isEditUserFields();
		viewActiveUsers = viewActiveUsers || systemRole.isViewActiveUsers();
		editActiveUsers = editActiveUsers || systemRole.isEditActiveUsers();
		viewLogUtility = viewLogUtility || systemRole.isViewLogUtility();
		viewUsage = viewUsage || systemRole.isViewUsage();
		editLti = editLti || systemRole.isEditLti();
	}

	public boolean isViewUser() {
		return viewUser;
	}

	public void setViewUser(boolean viewUser) {
		this.viewUser = viewUser;
	}

	public boolean isEditUser() {
		return editUser;
	}

	public void setEditUser(boolean editUser) {
		this.editUser = editUser;
	}

	public boolean isCreateUser() {
		return createUser;
	}

	public void setCreateUser(boolean createUser) {
		this.createUser = createUser;
	}

	public boolean isDeleteUser() {
		return deleteUser;
	}

	public void setDeleteUser(boolean deleteUser) {
		this.deleteUser = deleteUser;
	}

	public boolean isViewClass() {
		return viewClass;
	}

	public void setViewClass(boolean viewClass) {
		this.viewClass = viewClass;
	}

	public boolean isEditClass() {
		return editClass;
	}

	public void setEditClass(boolean editClass) {
		this.editClass = editClass;
	}

	public boolean isCreateClass() {
		return createClass;
	}

	public void setCreateClass(boolean createClass) {
		this.createClass = createClass;
	}

	public boolean isDeleteClass() {
		return deleteClass;
	}

	public void setDeleteClass(boolean deleteClass) {
		this.deleteClass = deleteClass;
	}

	public boolean isViewRole() {
		return viewRole;
	}

	public void setViewRole(boolean viewRole) {
		this.viewRole = viewRole;
	}

	public boolean isEditRole() {
		return editRole;
	}

	public void setEditRole(boolean editRole) {
		this.editRole = editRole;
	}

	public boolean isCreateRole() {
		return createRole;
	}

	public void setCreateRole(boolean createRole) {
		this.createRole = createRole;
	}

	public boolean isDeleteRole() {
		return deleteRole;
	}

	public void setDeleteRole(boolean deleteRole) {
		this.deleteRole = deleteRole;
	}

	public boolean isViewSystemStatus() {
		return viewSystemStatus;
	}

	public void setViewSystemStatus(boolean viewSystemStatus) {
		this.viewSystemStatus = viewSystemStatus;
	}

	public boolean isViewSystemSettings() {
		return viewSystemSettings;
	}

	public void setViewSystemSettings(boolean viewSystemSettings) {
		this.viewSystemSettings = viewSystemSettings;
	}

	public boolean isEditSystemSettings() {
		return editSystemSettings;
	}

	public void setEditSystemSettings(boolean editSystemSettings) {
		this.editSystemSettings = editSystemSettings;
	}

	public boolean isViewUserFields() {
		return viewUserFields;
	}

	public void setViewUserFields(boolean viewUserFields) {
		this.viewUserFields = viewUserFields;
	}

	public boolean isEditUserFields() {
		return editUserFields;
	}

	public void setEditUserFields(boolean editUserFields) {
		this.editUserFields = editUserFields;
	}

	public boolean isViewActiveUsers() {
		return viewActiveUsers;
	}

	public void setViewActiveUsers(boolean viewActiveUsers) {
		this.viewActiveUsers = viewActiveUsers;
	}

	public boolean isEditActiveUsers() {
		return editActiveUsers;
	}

	public void setEditActiveUsers(boolean editActiveUsers) {
		this.editActiveUsers = editActiveUsers;
	}

	public boolean isViewLogUtility() {
		return viewLogUtility;
	}

	public void setViewLogUtility(boolean viewLogUtility) {
		this.viewLogUtility = viewLogUtility;
	}

	public boolean isViewUsage() {
		return viewUsage;
	}

	public void setViewUsage(boolean viewUsage) {
		this.viewUsage = viewUsage;
	}

	public boolean isEditLti() {
		return editLti;
	}

	public void setEditLti(boolean editLti) {
		this.editLti = editLti;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof RolePrivilegesDTO))
			return false;
		// Compares ids only, so equal objects may differ in name, type and every flag.
		return id == ((RolePrivilegesDTO) o).id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XORing its high and low halves, as Long.hashCode
		// does. An id of 5 gives 5, and equal ids always give equal hashes.
		return (int) (id ^ (id >>> 32));
	}
}
