/*
 * Declares lookups, searches, counts and updates for user profiles, some scoped to a class by
 * classId and role, and every method declares DAOException.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.utilities.users.UserFilter;

import java.util.List;
import java.util.Map;

public interface UserDAO extends GenericDAO
{
    public UserDTO validateLogin(long id, String pass)throws DAOException;
    public UserDTO findByStudentId(String studentId)throws DAOException;
    public UserDTO findByEmail(String email)throws DAOException;
    public UserDTO findByID(long id)throws DAOException;
    public UserDTO findByUid(String uid)throws DAOException;
    /**
     * Overload of findByUid with an extra includeDeleted flag for the same uid lookup.
     */
    public UserDTO findByUid(String uid, boolean includeDeleted) throws DAOException;
    public List<UserDTO> findByName(String firstName, String lastName)throws DAOException;
    public UserDTO findProfileInClass(String uid, long classId, int role) throws DAOException;
    public String getSessionIdById(long id) throws DAOException;
    public void setSessionClassId(long id, long classId) throws DAOException;
    public List<UserDTO> getUsersStartingWith(String name, Boolean includeDeleted) throws DAOException;
    /**
     * The example DTO supplies the values to match, and the DAOManagerConstants.QUERY_MODE
     * argument is passed alongside it to choose the matching mode.
     */
    public List<UserDTO> getUsersByExample(UserDTO example, boolean includeDeleted, DAOManagerConstants.QUERY_MODE mode) throws DAOException;
    /**
     * Takes four string-keyed maps, one with Object values and three with String values;
     * userIdSearch below takes the same four map shapes but returns only Long ids.
     */
    public List<UserDTO> userSearch(Map<String, Object> parameters, 
            Map<String, String> orStringParams, 
            Map<String, String> orderList, 
            Map<String, String> extraInfoParams) throws DAOException;
    public List<UserDTO> findDeleted() throws DAOException;
    public List<UserDTO> findActive() throws DAOException;
    public List<UserDTO> findAllUsers(long classId) throws DAOException;
    public List<UserDTO> findUsersByRole(long classId, short role) throws DAOException;
    /**
     * Same lookup as the overload above, but it accepts a list of role codes so users in any of
     * several roles can be requested at once.
     */
    public List<UserDTO> findUsersByRole(long classId, List<Short> role) throws DAOException;
    public List<UserDTO> findActiveUsersByRole(long classId, List<Short> role)
            throws DAOException;
    /**
     * Adds a UserFilter to the role lookup; countActiveUsersByRole takes the same classId, roles
     * and filter, so one set of criteria can feed both calls.
     */
    public List<UserDTO> findActiveUsersByRole(
            long classId, List<Short> role, UserFilter filter)
        throws DAOException;
    public List<UserDTO> getUsersWhoAttemptedAssignment(long classId, long assignmentId) throws DAOException;
    /**
     * countUsersWithGrades declares this exact parameter list, so callers can pass identical
     * criteria to the list and to the count.
     */
    public List<UserDTO> findUsersWithGrades(long classId, Long[] userIds, List<Short> statuses, UserFilter filter, Long assignmentId, Long questionId, Boolean includeDeleted, Boolean includeInactive)
            throws DAOException;
    public List<UserDTO> findUsersWithGradesInAssignment(long classId, long assignmentId)
        throws DAOException;
    public List<UserDTO> findByIds(Long[] logins) throws DAOException;
    /**
     * The deleted flag is passed as a short for all the given ids, and an int is returned.
     */
    public int updateDeletedByIds(Long[] logins, short isDeleted) throws DAOException;
    public List<UserDTO> findNonUniqueProfiles(String firstName, String lastname, String loginName) throws DAOException;
    public UserDTO findByLoginField(String fieldName, String fieldValue) throws DAOException;
    /**
     * isProfileExist is overloaded: this form checks by student id and email, the next by numeric
     * id.
     */
    public boolean isProfileExist(String studentId, String email) throws DAOException;
    public boolean isProfileExist(long id) throws DAOException;
    public List<String> findUidsByIdsInClass(Long[] ids, long classId) throws DAOException;
    public List<Long> userIdSearch(Map<String, Object> criteria, Map<String, String> stringCriteria, Map<String, String> orderCriteria, Map<String, String> extraCriteria) throws DAOException;    
    
    public int countUsersWithGrades(long classId, Long[] userIds, List<Short> statuses, UserFilter filter,
            Long assignmentId, Long questionId, Boolean includeDeleted, Boolean includeInactive)
        throws DAOException;
    public int countActiveUsersByRole(long classId, List<Short> roles, UserFilter filter)
        throws DAOException;
    
}
