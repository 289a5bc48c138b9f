package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.utilities.users.UserFilter;

import java.util.List;
import java.util.Map;

/**
 * User profile lookups and bulk updates; every data-access failure is reported as DAOException.
 */
public interface UserDAO extends GenericDAO {
    public UserDTO validateLogin(long id, String password) throws DAOException;

    public UserDTO findByStudentId(String studentId) throws DAOException;

    public UserDTO findByEmail(String email) throws DAOException;

    public UserDTO findByID(long id) throws DAOException;

    public UserDTO findByUid(String uid) throws DAOException;

    /**
     * Unlike the one-argument form, lets the caller choose whether deleted profiles are included.
     */
    public UserDTO findByUid(String uid, boolean includeDeleted) throws DAOException;

    public List<UserDTO> findByName(String firstName, String lastName) throws DAOException;

    public UserDTO findProfileInClass(String uid, long classId, int role) throws DAOException;

    /**
     * activeOnly is a boxed Boolean, so a caller may pass null and implementations must cope with
     * it.
     */
    public List<UserDTO> getUsersStartingWith(String query, Boolean activeOnly) throws DAOException;

    public List<UserDTO> getUsersByExample(UserDTO exampleUserDTO, boolean wildcardSearch, DAOManagerConstants.QUERY_MODE queryMode) throws DAOException;

    /**
     * Takes the same four maps as userIdSearch, but returns full profiles instead of ids only.
     */
    public List<UserDTO> userSearch(Map<String, Object> searchFields, Map<String, String> logicOperators, Map<String, String> searchOperators, Map<String, String> sortFields) throws DAOException;

    public List<UserDTO> findDeleted() throws DAOException;

    public List<UserDTO> findActive() throws DAOException;

    public List<UserDTO> findAllUsers(long classId) throws DAOException;

    public List<UserDTO> findUsersByRole(long classId, short role) throws DAOException;
    
    /**
     * Same lookup as the single-role form, but for several roles at once, with no active-only
     * limit.
     */
    public List<UserDTO> findUsersByRole(long classId, List<Short> roles) throws DAOException;
    
    /*
     * Also limits on active=1 (eg will only return active users)
     */
    public List<UserDTO> findActiveUsersByRole(long classId, List<Short> roles) throws DAOException;

    /**
     * Return all active users of certain roles in a class that have an interesting property. For example, 
     * we compute the average grade for all users with some grade
     * @param classId
     * @param roles Only return users of these roles
     * @param filter If not null, will filter users on this criteria
     * @return
     * @throws DAOException
     */
    public List<UserDTO> findActiveUsersByRole(long classId, List<Short> roles, UserFilter filter) throws DAOException;
    
    public List<UserDTO> getUsersWhoAttemptedAssignment(long classId, long assignmentId) throws DAOException;

    public List<UserDTO> findUsersWithGrades(long classId) throws DAOException;

    public List<UserDTO> findUsersWithGrades(long classId, List<Short> roles) throws DAOException;

    /**
     * extraUserIds is an array of boxed Long, as in the six-argument overload below.
     */
    public List<UserDTO> findUsersWithGrades(long classId, Long[] extraUserIds, List<Short> roles) throws DAOException;
    
	/**
	 * Finds all active and deleted users with grades who satisfy the filter.
	 * 
	 * @param classId
	 * @param roles
	 * @param filter
	 * @param avgLowerBound
	 *            If we only want users with an above average grade. This
	 *            filters by average grade.
	 * @param avgUpperBound
	 *            If we only want users with a below some average grade. This
	 *            filters by average grade.
	 * @param extraUserIds If passed in, ensures returned users include the specified ids
	 * @return
	 * @throws DAOException
	 */
	public List<UserDTO> findUsersWithGrades(long classId, Long[] extraUserIds,
			List<Short> roles, UserFilter filter, Long avgLowerBound,
			Long avgUpperBound) throws DAOException;

    public List<UserDTO> findUsersWithGradesInAssignment(long classId, long assignmentId) throws DAOException;

    public List<UserDTO> findByIds(Long[] ids) throws DAOException;

    /**
     * Writes the given deleted flag value to every user listed in ids.
     */
    public int updateDeletedByIds(Long[] ids, short deleted) throws DAOException;

    public List<UserDTO> findNonUniqueProfiles(String firstName, String lastName, String id) throws DAOException;

    public UserDTO findByLoginField(String uid, String studentId) throws DAOException;

    /**
     * Existence check by name; the overload below checks by id.
     */
    public boolean isProfileExist(String firstName, String lastName) throws DAOException;

    public boolean isProfileExist(long id) throws DAOException;

    public List<String> findUidsByIdsInClass(Long[] ids, long classId) throws DAOException;
    
    /**
     * Returns a list of user ids using search criteria. EG: Name -> 'name', operator -> '='
     * @param searchFields
     * @param logicOperators
     * @param searchOperators
     * @param sortFields
     * @return
     * @throws com.tallezo.mapleta.dao.manager.exception.DAOException
     */
    public List<Long> userIdSearch(Map<String, Object> searchFields, Map<String, String> logicOperators, Map<String, String> searchOperators, Map<String, String> sortFields) throws DAOException;
}
