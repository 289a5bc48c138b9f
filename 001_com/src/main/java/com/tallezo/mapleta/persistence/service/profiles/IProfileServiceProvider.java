package com.tallezo.mapleta.persistence.service.profiles;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.roster.beans.UserAndRole;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.privilege.Privilege;
import com.tallezo.mapleta.useradmin.struts.actionform.UserEditActionForm;
import com.tallezo.mapleta.utilities.users.UserFilter;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * IProfileServiceProvider is an interface for defining the services associated
 * with a Profile. The functions within IProfileServiceProvider are also BL in
 * nature.
 * 
 */
public interface IProfileServiceProvider extends IBaseServiceProvider
{

    /**
     * createProfile creates a UserDTO for the selected User
     * 
     * @param aUser
     * @return
     * @throws ServiceProviderException
     */
    UserDTO createProfile(final UserDTO aUser)
            throws ServiceProviderException;

    void createProfiles(final Set<UserDTO> aUserSet)
            throws ServiceProviderException;

    /**
     * The Set<UserDTO> overload returns nothing, while this action-form overload returns a
     * List<UserAndRole>. Both are keyed by Set, so duplicate entries by equality collapse before
     * the call.
     */
    List<UserAndRole> createProfiles(final Set<UserEditActionForm> aUserSet, final boolean emailLogin)
            throws ServiceProviderException;

    /**
     * deleteProfile deletes the UserDTO object that is related to the
     * selected User
     * 
     * @param aUser
     * @throws ServiceProviderException
     */
    void deleteProfile(final UserDTO aUser)
            throws ServiceProviderException;

    void deleteProfiles(final Collection<UserDTO> userSet)
            throws ServiceProviderException;

    /**
     * Finds the login that belongs to the given profile.
     * 
     * @param profileId
     * @throws ServiceProviderException
     */

    String findLoginFromProfile(final UserDTO profileId)
            throws ServiceProviderException;

    List<UserDTO> findNonUniqueProfiles(final String login, final String firstName,
            final String lastName)
            throws ServiceProviderException;

    /**
     * The id of the session the profile last logged in with, as stored at login.
     */
    public String getSessionIdById(long id) throws ServiceProviderException;

    /**
     * Stores the class the profile's session works in.
     */
    public void setSessionClassId(long id, long classId) throws ServiceProviderException;

    /**
     * Return a single user in a given class with the given uid and role
     * 
     * @param uid
     *            the unique id of the user
     * @param classID
     *            the class the user should be in
     * @param role
     *            the role the user should have in the class
     * @return the user that has that uid and role in the class
     */
    public UserDTO findProfileInClass(String uid, long classID, int role)
            throws ServiceProviderException;

    UserDTO findProfileByEmailAddress(final String email)
            throws ServiceProviderException;

    /**
     * Retrieve UserDTO about a User by User ID
     * 
     * @param profileId
     * @throws ServiceProviderException
     */
    UserDTO findProfileById(final long profileId)
            throws ServiceProviderException;

    UserDTO findProfileByLogin(final String login)
            throws ServiceProviderException;

    UserDTO findProfileByStudentId(final String studentId)
            throws ServiceProviderException;

    UserDTO findProfileByUid(final String uid)
            throws ServiceProviderException;

    List<UserDTO> findProfilesById(final Long[] profileIds)
            throws ServiceProviderException;

    List<String> findUidsByIdsInClass(final Long[] studentIds, final long classId) throws ServiceProviderException;

    /**
     * getEmail and getStudentID declare no checked exception, unlike the other lookups here, so
     * callers get no ServiceProviderException from them.
     */
    String getEmail(final String login);

    String getStudentID(final String login);

    /**
     * includeStudents is a boxed Boolean, so null is a possible argument separate from true and
     * false.
     */
    List<UserDTO> getUsersStartingWith(final String query, final Boolean includeStudents)
            throws ServiceProviderException;

    boolean isProfileDeleted(final UserDTO profile) throws ServiceProviderException;

    /**
     * Determine if a profile exists
     * 
     * @param profileId
     * @throws ServiceProviderException
     */
    boolean isProfileExist(final long profileId)
            throws ServiceProviderException;

    /**
     * Overloaded on a long profile id and a String login. A literal numeric argument selects the
     * id form.
     */
    boolean isProfileExist(final String aLoginId)
            throws ServiceProviderException;

    boolean isProfileGrantedPrivilege(final long profileId, final Privilege privilege)
            throws ServiceProviderException;

    /**
     * Profiles are marked by id arrays here and in markProfilesAsDeleted. Neither method takes
     * UserDTO objects.
     */
    void markProfilesAsActive(final Long[] profileIds)
            throws ServiceProviderException;

    void markProfilesAsDeleted(final Long[] profileIds)
            throws ServiceProviderException;

    void notifyUserOfNewProfile(final UserEditActionForm user, final String password) throws ServiceProviderException;

    /**
     * Update a UserDTO object that is related to the input aUser
     * 
     * @param aUser
     * @throws ServiceProviderException
     */
    void updateProfile(final UserDTO aUser)
            throws ServiceProviderException;

    /**
     * userSearch and userIdSearch take the same four maps. userIdSearch returns List<Long> rather
     * than UserDTO objects.
     */
    List<UserDTO> userSearch(final Map<String, Object> queryValues,
            final Map<String, String> queryOps, final Map<String, String> orderBy,
            final Map<String, String> anInclude)
            throws ServiceProviderException;

    List<Long> userIdSearch(Map<String, Object> queryValues,
            Map<String, String> queryOps, Map<String, String> orderBy,
            Map<String, String> anInclude)
            throws ServiceProviderException;

    List<UserDTO> getUsersByExample(UserDTO example, boolean withCriteriaBuilder,DAOManagerConstants.QUERY_MODE searchMode)
            throws ServiceProviderException;

    /**
     * countActiveUsersByRole takes the same class id, role list and UserFilter, so it can size the
     * result of this method.
     */
    List<UserDTO> findActiveUsersByRole(long classId, List<Short> usergGroupIdList, UserFilter userFilter)
            throws ServiceProviderException;

    int countActiveUsersByRole(long currentClassId, List<Short> roles,
            UserFilter userFilter) throws ServiceProviderException;

    List<UserDTO> findActiveUsersByRole(long classId, List<Short> ugIdList)
            throws ServiceProviderException;

    /**
     * countUsersWithGrades takes the identical parameter list. itemId and groupId are boxed and
     * may be passed as null, while status is a primitive int.
     */
    List<UserDTO> findUsersWithGrades(long currentClassId, Long[] userIdList,
            List<Short> roles, UserFilter userFilter, Long itemId, Long groupId, int status) throws ServiceProviderException;

    int countUsersWithGrades(long currentClassId, Long[] userIdList,
            List<Short> roles, UserFilter userFilter, Long itemId, Long groupId, int status)  throws ServiceProviderException;

    List<UserDTO> findUsersWithGradesInAssignment(long classId, long assignmentId)  throws ServiceProviderException;

    /**
     * Overloaded with a single short group id. Passing a List<Short> selects this form.
     */
    List<UserDTO> findUsersByRole(long classId, List<Short> ugIds)
            throws ServiceProviderException;
    
    List<UserDTO> findUsersByRole(long classId, short ugId)
            throws ServiceProviderException;

}
