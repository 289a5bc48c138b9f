package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.configuration.MapleTASystemConfiguration;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.author.IAuthorServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.profiles.IProfileServiceProvider;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;
import com.tallezo.mapleta.utilities.users.GivenNameSortKey;
import com.tallezo.mapleta.utilities.users.IUserInfo;
import com.tallezo.mapleta.utilities.users.LastNameSortKey;
import com.tallezo.mapleta.utilities.users.MiSortKey;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlTransient;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Equality and hashCode depend only on uid, but ordering uses the last-name sort key, so two users
 * can compare as 0 without being equal.
 */
public class UserDTO extends BaseDTO implements Cloneable, Comparable<UserDTO>, IUserInfo {

	private static final long serialVersionUID = 1L;
	private long id;
	private String givenName, sn, cn, email;
	private String userPassword;
	private Date created;
	private Date lastLogin;
	private String uid;
	private String mi;
	private String studentID;
	private String challenge;
	private String response;
	private Short disabled, validated;
	private UUID authorUid;

	/**
	 * A class to support some name processing.
	 *
	 */
	public class Name implements Comparable<Name>, Serializable {

		private static final long serialVersionUID = 1L;
		public static final int FIRST_NAME_FIRST = 0;
		public static final int LAST_NAME_FIRST = 1;

		private String firstName;
		private String MI;
		private String lastName;

		/**
		 * Create a Name object with the provided strings
		 * 
		 * @param first
		 *            The first name
		 * @param mi
		 *            The middle name
		 * @param last
		 *            The last name
		 */
		Name(String first, String mi, String last) {

			// Nulls become empty strings so compareTo, equals and getFullName never dereference
			// null.
			this.firstName = first == null ? "" : first;
			this.MI = mi == null ? "" : mi;
			this.lastName = last == null ? "" : last;
		}

		/**
		 * Orders names by last name, then first name, then middle initial,
		 * ignoring case.
		 */
		public int compareTo(Name n) throws ClassCastException {
			int c;

			if ((c = this.lastName.compareToIgnoreCase(n.lastName)) != 0)
				return c;
			if ((c = this.firstName.compareToIgnoreCase(n.firstName)) != 0)
				return c;
			return MI.compareToIgnoreCase(n.MI);
		}

		public boolean equals(Object ob) {
			if (ob instanceof Name) {
				Name n = (Name) ob;

				// Unlike compareTo, equality here is case-sensitive, so names that sort as equal
				// may still be unequal.
				if (n.firstName.equals(firstName)
						&& n.MI.equals(MI)
						&& n.lastName.equals(lastName))
					return true;

				else
					return false;

			} else
				return false;
		}

		/**
		 * Compose a fully formatted user name using the given style
		 * 
		 * @param style
		 *            The format style
		 * @return The fully formatted user name string
		 */
		public String getFullName(int style) {
			StringBuffer sb = new StringBuffer();

			// Any style other than FIRST_NAME_FIRST is formatted last name first; for "Ada", "B",
			// "Lovelace" this gives "Ada B. Lovelace" or "Lovelace, Ada B.".
			switch (style) {
			case FIRST_NAME_FIRST:
				sb.append(this.firstName);
				sb.append(" ");
				// The middle initial and its period are left out entirely when it is empty.
				if (this.MI.length() > 0)
					sb.append(this.MI).append(". ");
				sb.append(this.lastName);
				break;

			case LAST_NAME_FIRST:
			default:
				sb.append(this.lastName);
				sb.append(", ");
				sb.append(this.firstName);
				if (this.MI.length() > 0)
					sb.append(" ").append(this.MI).append(".");
				break;
			}

			return sb.toString();
		}

		/**
		 * Creates a name string with the first name first
		 */
		public String toString() {
			return getFullName();
		}

		/**
		 * Get the name string with the first name first
		 */
		String getFullName() {
			return getFullName(FIRST_NAME_FIRST);
		}
	}

	/**
	 * Enumeration to provide conveniently named constants for the unique fields
	 *
	 */
	public enum UNIQUE_FIELD {
		USER_NAME, EMAIL, STUDENT_ID
	}

	private boolean anonymous = false;
	private Short deleted;
	/**
	 * Built on the first getFullName call from the name fields at that moment; later setGivenName,
	 * setMi or setSn calls do not rebuild it.
	 */
	private Name name = null;
	private Collection<UserFieldValueDTO> userFieldValues;
	/**
	 * Never null: it starts as an empty role and setSystemRole replaces null with a new empty
	 * role.
	 */
	private RolePrivilegesDTO systemRole = new RolePrivilegesDTO();
	/**
	 * Never null: it starts empty and setPrivileges replaces null with new empty privileges. It
	 * carries this user's id, which setId and setPrivileges give it.
	 */
	private PrivilegesDTO privileges = new PrivilegesDTO();
	private transient boolean storedPrivilegesRead = false;
	private String sessionId;
	private Long sessionClassId;

	@Override
	public int compareTo(UserDTO o) {
		final UserDTO udto = o;
		return getLastNameSortKey().compareTo(udto.getLastNameSortKey());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if ((o == null) || !(o instanceof UserDTO))
			return false;

		final UserDTO user = (UserDTO) o;
		// Two users with null uids are equal; otherwise uids are compared exactly, case included,
		// after the trimming done by setUid.
		if (getUid() == null && user.getUid() != null)
			return false;
		else if (getUid() != null && !getUid().equals(user.getUid()))
			return false;

		return true;
	}

	@XmlTransient
	public RolePrivilegesDTO getSystemRole() {
		// The field is replaced with whatever BaseDTO.getObject returns, so later reads of the
		// field see that object.
		readStoredPrivileges();
		return this.systemRole = (RolePrivilegesDTO) BaseDTO.getObject(this.systemRole);
	}

	public long getSystemRoleId() {
		// Reads the field directly without going through BaseDTO.getObject.
		readStoredPrivileges();
		return this.systemRole.getId();
	}

    public void setSystemRole(RolePrivilegesDTO systemRole) {
        this.systemRole = systemRole == null ? new RolePrivilegesDTO() : systemRole;
    }

	public void setSystemRoleId(long systemRoleId) {
		// Changes the role object already held, which is the same instance passed to
		// setSystemRole.
		this.systemRole.setObjectId(systemRoleId);
	}

	/**
	 * Retrieve the password challenge string.
	 * 
	 * @return the user's secret challenge phrase
	 */
	public String getChallenge() {
		return this.challenge;
	}

	/**
	 * Fetches the DN 'common name' of the user object
	 * 
	 * @return the common name
	 */
	public String getCn() {
		return this.cn;
	}

	/**
	 * Gets the value of the deleted flag from the user object.
	 * 
	 * @return the value of the deleted flag
	 */
	public Short getDeleted() {
		return this.deleted;
	}

	/**
	 * Gets the value of the disabled flag from the user object.
	 * 
	 * @return the value of the disabled flag
	 */
	public Short getDisabled() {
		return this.disabled;
	}

	/**
	 * Gets a preferred name string for use in an application UI, e.g.
	 * "firstName [MI.] lastName".
	 * 
	 * @return A preferred name string
	 */
	public String getDisplayName() {
		return getFullName(Name.FIRST_NAME_FIRST);
	}

	/**
	 * Gets the email address of the user.
	 * 
	 * @return the user email
	 */
	public String getEmail() {
		return this.email;
	}

	/**
	 * Retrieves a formatted full name with the first name first.
	 * 
	 * @return The name string
	 */
	public String getFullName() {
		return getFullName(Name.FIRST_NAME_FIRST);
	}

	/**
	 * Retrieves a formatted full name using the given style.
	 * 
	 * @return The name string
	 */
	public String getFullName(final int style) {
		if (name == null)
			this.name = new Name(this.givenName, this.mi, this.sn);

		return name.getFullName(style);
	}

	/**
	 * Fetches the user's given name.
	 * 
	 * @return the given name
	 */
	public String getGivenName() {
		return this.givenName;
	}

	/**
	 * Retrieves a sort key using the given name.
	 * 
	 * @return The sort key
	 */
	public Comparable<GivenNameSortKey> getGivenNameSortKey() {
		return new GivenNameSortKey(this);
	}

	public long getId() {
		return this.id;
	}

	/**
	 * Fetches the timestamp of the last successful login attempt.
	 * 
	 * @return a date value
	 */
	public Date getLastLogin() {
		return this.lastLogin;
	}

	/**
	 * Retrieves a sort key using the last name.
	 * 
	 * @return The sort key
	 */
	public LastNameSortKey getLastNameSortKey() {
		return new LastNameSortKey(this);
	}

	/**
	 * Fetches the user's middle initial.
	 * 
	 * @return the user's middle initial
	 */
	public String getMi() {
		return this.mi == null ? "" : this.mi;
	}

	/**
	 * Retrieves a sort key using the mi. The actual string may not contain a
	 * mi.
	 * 
	 * @return The sort key
	 */
	@XmlTransient
	public MiSortKey getMiSortKey() {
		return new MiSortKey(this);
	}

	/**
	 * Fetch the response to the password challenge.
	 * 
	 * @return the user's response
	 */
	public String getResponse() {
		return this.response;
	}

	/**
	 * Fetch the surname.
	 * 
	 * @return the surname
	 */
	public String getSn() {
		return this.sn;
	}

	public String getStudentID() {
		return studentID;
	}

	/**
	 * Fetches the user's uid value.
	 * 
	 * @return the uid
	 */
	public String getUid() {
		return this.uid;
	}

	/**
	 * Get the user's password.
	 * 
	 * @return the user's password
	 */
	@XmlTransient
	public String getUserPassword() {
		return this.userPassword;
	}

	/**
	 * Retrieve the validation flag of the account
	 * 
	 * @return the validation flag value
	 */
	public Short getValidated() {
		return this.validated;
	}

	@Override
	public int hashCode() {
		// A null uid hashes like "", matching equals, which treats two null uids as equal.
		return (getUid() == null ? "" : getUid()).hashCode();
	}

	/**
	 * Returns true if the account has been validated.
	 * 
	 * @return true if the account is validated
	 */
	@JsonIgnore
	public boolean isValidated() {
		// Only null or 0 count as not validated; any other value counts as validated.
		if (getValidated() == null || getValidated() == 0)
			return false;
		else
			return true;
	}

	/**
	 * Sets the password challenge String.
	 * 
	 * @param challenge
	 *            the challenge String
	 */
	public void setChallenge(final String challenge) {
		this.challenge = trimIfNotNull(challenge);
	}

	/**
	 * Sets the new DN common name value.
	 * 
	 * @param cn
	 *            the new common name value
	 */
	public void setCn(final String cn) {
		this.cn = trimIfNotNull(cn);
	}

	/**
	 * Sets the deleted flag.
	 * 
	 * @param deleted value
	 */
	public void setDeleted(final Short deleted) {
		this.deleted = deleted;
	}

	/**
	 * Sets the disabled flag.
	 * 
	 * @param disabled
	 *            the disabled flag value
	 */
	public void setDisabled(final Short disabled) {
		this.disabled = disabled;
	}

	/**
	 * Sets the email value of the user.
	 * 
	 * @param email
	 *            the email value
	 */
	public void setEmail(final String email) {
		this.email = trimIfNotNull(email);
	}

	/**
	 * Sets the given name value.
	 * 
	 * @param givenName
	 *            the given name value
	 */
	public void setGivenName(final String givenName) {
		this.givenName = trimIfNotNull(givenName);
	}

	/**
	 * Sets the id value for this user. Be careful with this. It may be better
	 * to just recreate the user instead.
	 * 
	 * @param id
	 *            the unique id
	 */
	public void setId(final long id) {
		// The id is copied into the field values only when it actually changes.
		if (id != this.id) {
			this.id = id;
			setUserFieldValueUserIds();
			privileges.setId(id);
		}
	}

	private void setUserFieldValueUserIds() {
		if (userFieldValues != null) {
			for (final UserFieldValueDTO curValue : userFieldValues)
				curValue.setUserId(getId());
		}

	}

	/**
	 * Sets a timestamp for the last successful login date.
	 * 
	 * @param lastLogin
	 *            the timestamp to save
	 */
	public void setLastLogin(final Date lastLogin) {
		this.lastLogin = lastLogin;
	}

	/**
	 * Sets the user's middle initial.
	 * 
	 * @param mi
	 *            the middle initial to set, max length 1
	 */
	public void setMi(String mi) {
		// Null becomes "" and surrounding whitespace is dropped, so " Q " is stored as "Q";
		// anything longer than one character after trimming, such as "AB", throws.
		mi = mi == null ? "" : mi.trim();
		if (mi == null || mi.trim().length() > 1)
			throw new InvalidParameterException(
					"The value for mi must be null or exactly length of zero or one");
		else
			this.mi = mi.trim();
	}

	/**
	 * Sets the password challenge response.
	 * 
	 * @param response
	 *            the response string
	 */
	public void setResponse(final String response) {
		this.response = trimIfNotNull(response);
	}

	/**
	 * Sets the surname for the user.
	 * 
	 * @param sn
	 *            the surname
	 */
	public void setSn(final String sn) {
		this.sn = trimIfNotNull(sn);
	}

	public void setStudentID(String studentID) {
		this.studentID = trimIfNotNull(studentID);
	}

	/**
	 * Sets the UID value for the user.
	 * 
	 * @param uid
	 *            the user's unique id string
	 */
	public void setUid(final String uid) {
		this.uid = trimIfNotNull(uid);
	}

	/**
	 * Sets the user's password.
	 * 
	 * @param userPassword
	 *            the user's password
	 */
	public void setUserPassword(final String userPassword) {
		this.userPassword = userPassword;
	}

	/**
	 * Sets the account validation state
	 * 
	 * @param validated
	 *            true if the account is validated
	 */
	@JsonIgnore
	public void setValidated(final boolean validated) {
		setValidated(Short.valueOf(validated ? (short) 1 : (short) 0));
	}

	@JsonIgnore
	public void setValidated(final Short validated) {
		this.validated = validated;
	}

	/**
	 * Checks this user password in this object with the specified string.
	 * 
	 * @param password
	 *            the password
	 * @return true if the password matched
	 */
	public boolean validPassword(final String password) {
		// The password must not be null. A length mismatch returns at once; otherwise every
		// character is checked before returning, so the time taken does not depend on where the
		// first difference is.
		final int length = password.length();
		final String stored = this.getUserPassword();
		if (stored == null || stored.length() != length)
			return false;
		int diff = 0;
		for (int i = 0; i < length; i++)
			diff |= password.charAt(i) ^ stored.charAt(i);
		return diff == 0;
	}

	/**
	 * Gets UID of this user's author. This may be null.
	 * @return author UID
	 */
	public UUID getAuthorUid(){
		return this.authorUid;
	}
	
	/**
	 * Sets the UID of this user's author.
	 * 
	 * @param uid
	 *            the author UID
	 */
	public void setAuthorUid(final UUID uid){
		this.authorUid = uid;
	}
	
	/**
	 * A convenience API. Will retrieve the Author's UID from this user's profile
	 * or create a new Author for this user if none exists (along with linking it
	 * to the user and persisting the updated profile).
	 * @return An Author's UUID for this profile
	 * @throws ServiceProviderException 
	 */
	@XmlTransient
	public synchronized UUID getCreateAuthorUid() throws ServiceProviderException{
		// The lock is on this instance only, so two UserDTO objects for the same profile are not
		// serialized against each other.
		if(this.authorUid == null){
			IProfileServiceProvider service = ServiceFactory.profileService();
			// look up the stored profile for an existing author UID
			UserDTO checkProfile = service.findProfileById(this.getId());
			if(checkProfile.getAuthorUid() != null){
				this.setAuthorUid(checkProfile.getAuthorUid());
			} else {
				AuthorDTO newAuthor = new AuthorDTO();
				newAuthor.setDisplayName(this.getDisplayName());
				newAuthor.setInstanceUid(MapleTASystemConfiguration.getCreateInstanceUid());
			    newAuthor.setUid(UUID.randomUUID());
				// self author the author
				newAuthor.setCreatedBy(newAuthor.getUid());
				IAuthorServiceProvider authorService = ServiceFactory.authorService();
				// The author is saved before the profile so that the saved profile refers to an
				// author that already exists.
				authorService.save(newAuthor);
				this.authorUid = newAuthor.getUid();
				IProfileServiceProvider profileService = ServiceFactory.profileService();
				profileService.save(this);
			}
		}
		return this.authorUid;
	}
	
	public Date getCreated() {
    		// When no creation date is set, each call returns a new Date holding the current time.
    		return created == null ? new Date() : this.created;
    	}

	public void setCreated(Date created) {
    		this.created = created;
    	}
	
    @XmlTransient
	public Collection<UserFieldValueDTO> getUserFieldValues() {
		return userFieldValues;
	}

	public void setUserFieldValues(final Collection<UserFieldValueDTO> values) {
		this.userFieldValues = values;
		// Ids are copied only when this user already has a positive id; a later setId call copies
		// them then.
		if(this.id > 0)
			setUserFieldValueUserIds();
	}
	
	/**
	 * Determine if this user is anonymous. If the user id is > 0, the user is anonymous when
	 * the anonymous flag is set or the system role is the anonymous role. A user whose id is
	 * not positive is always anonymous.
	 */
	public boolean isAnonymous(){
		// A user with an id of 0 or below is always anonymous, whatever the flag or role.
		if(this.id > 0){
			if(this.anonymous || getSystemRole().getId() == MapleTASystemConfiguration.getANONYMOUS_ROLE())
				return true;
			return false;
		} else {
			return true;
		}
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	/**
	 * The role and privileges stored for this user in the privileges table. Privileges that name
	 * no role (none, or the id 0) take this user's system role when it is set, so a profile
	 * created with a system role stores that role.
	 * 
	 * @return the privileges, never null
	 */
	@XmlTransient
	public PrivilegesDTO getPrivileges() {
		readStoredPrivileges();
		if ((privileges.getRoleDTO() == null || privileges.getRoleDTO().getId() == 0)
				&& this.systemRole.getId() != 0) {
			final RoleDTO role = new RoleDTO();
			role.setId(this.systemRole.getId());
			role.setName(this.systemRole.getName());
			privileges.setRoleDTO(role);
		}
		return privileges;
	}

	/**
	 * A profile read from the user table carries no privileges and no role: they are read from
	 * the privileges table on first use, and the role they name becomes the system role.
	 */
	private void readStoredPrivileges() {
		if (storedPrivilegesRead || getId() <= 0 || privileges.getRoleDTO() != null)
			return;
		storedPrivilegesRead = true;
		try {
			final PrivilegesDTO stored = ServiceFactory.privilegesService().findByUserId(getId());
			if (stored != null) {
				setPrivileges(stored);
				if (this.systemRole.getId() == 0 && stored.getRoleDTO() != null)
					setSystemRoleId(stored.getRoleDTO().getId());
			}
		} catch (ServiceProviderException e) {
			// the profile keeps the empty privileges it has until a later read succeeds
			storedPrivilegesRead = false;
		}
	}

	public void setPrivileges(final PrivilegesDTO privileges) {
		this.privileges = privileges == null ? new PrivilegesDTO() : privileges;
		this.privileges.setId(getId());
	}

	/**
	 * Retrieves the session id for this user.
	 * @return The user's session id
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Sets the session id. See getSessionId.
	 * @param sessionId The session's Id
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Gets the session class id.
	 * @return The session's class id
	 */
	public Long getSessionClassId() {
		return sessionClassId;
	}
	
	/**
	 * Set the session class id
	 * @param sessionClassId
	 *            the session's class id
	 */
	public void setSessionClassId(Long sessionClassId) {
		this.sessionClassId = sessionClassId;
	}

	/**
	 * Returns the value without surrounding whitespace; null stays null.
	 */
	private static String trimIfNotNull(final String value) {
		return value == null ? null : value.trim();
	}

	/**
	 * Get a list of all the unique fields that we support
	 * 
	 * @return the list of unique fields
	 */
	public static List<UNIQUE_FIELD> getAllUniqueFields() {
		// The list order differs from the enum's declaration order, and each call returns a new
		// list that the caller may change.
		final List<UNIQUE_FIELD> all = new ArrayList<UNIQUE_FIELD>();
		all.add(UNIQUE_FIELD.USER_NAME);
		all.add(UNIQUE_FIELD.STUDENT_ID);
		all.add(UNIQUE_FIELD.EMAIL);
		return all;
	}

}
