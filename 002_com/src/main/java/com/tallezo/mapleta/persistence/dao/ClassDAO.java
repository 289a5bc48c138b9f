package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.misc.CountDateDTO;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * DAO interface for {@link com.tallezo.mapleta.pm.dto.ClassDTO}. A class is a container for quizzes, group, users and other objects.
 *
 */
public interface ClassDAO extends GenericDAO {

    public ClassDTO findByID(long cid) throws DAOException;

    /**
     * The JDBC implementation returns a new empty list for a null or empty array and runs no
     * query.
     */
    public List<ClassDTO> findByIDs(Long[] cid) throws DAOException;

    /**
     * Deleted classes also match. Use findActiveByName to exclude them.
     */
    public ClassDTO findClassByName(String name) throws DAOException;

    /**
     * No ordering is applied, unlike findActive.
     */
    public List<ClassDTO> findDeleted() throws DAOException;

    /**
     * Only classes that are both not deleted and visible are returned, ordered by name.
     */
    public List<ClassDTO> findActive() throws DAOException;

    /**
     * Featured and not deleted, ordered by name. Visibility is not checked.
     */
    public List<ClassDTO> findFeatured() throws DAOException;

    /**
     * A null or blank query lists every class whose registration is unlocked and that is not
     * deleted. Otherwise the query is matched anywhere in the name, untrimmed.
     */
    public List<ClassDTO> findSelfRegister(String query) throws DAOException;

    /**
     * Deleted classes also match.
     */
    public ClassDTO findByDirName(String dirName) throws DAOException;

    /**
     * Returns a list of classes matching some filter criteria.
     * All maps should contain a pair <field_name, field_value>.
     * Exact values are compared for equality; the other maps perform a "like" search for values
     * contained anywhere in the field, at its start or at its end.<br/>
     * If the instructor list is not empty, only classes of these instructors are returned.
     * @param exactvalues
     * @param anywhere
     * @param startswith
     * @param endswith
     * @param instructors
     * @return
     * @throws DAOException
     */
    public List<ClassDTO> classSearch(Map<String,Object> exactvalues, Map<String,String> anywhere, Map<String,String> startswith, Map<String,String> endswith, List<Long> instructors) throws DAOException;
    // boolCompare: 0 - created before date, 1 - on date, 2 - after date
    public List<ClassDTO> classSearch(Map<String,Object> exactvalues, Map<String,String> anywhere, Date date, int boolCompare, List<Long> instructors) throws DAOException;
    
    /**
     * Matches the instructorid column and includes deleted and hidden classes.
     * findActiveByInstructorId goes through user_classes instead.
     */
    public List<ClassDTO> findClassesByInstructorId(long instructorId) throws DAOException ;
    
    public List<ClassDTO> findAllClasses() throws DAOException;

    /**
     * Classes that appear as the author of at least one question, each listed once.
     */
    public List<ClassDTO> findAllAuthors() throws DAOException;

    /**
     * Find class, referred to by parent
     * @param parentId
     * @return children
     * @throws DAOException
     */
    public List<ClassDTO> findChildren(Long parentId) throws DAOException;

    /**
     * Return roots
     * @return roots
     * @throws DAOException
     */
    public List<ClassDTO> findRoots() throws DAOException;

    /**
     * Finds classes by associated subject id
     * @param uid subject id
     * @return classes list
     * @throws DAOException
     */
    public List<ClassDTO> findBySubject(UUID uid) throws DAOException;
    
    /**
     * Load all active (not deleted) classes sorted by parent
     * @return classes
     * @throws DAOException
     */
    public List<ClassDTO> loadActive() throws DAOException;

    /**
     * Load all classes sorted by parent
     * @return classes
     * @throws DAOException
     */
    public List<ClassDTO> loadAll() throws DAOException;


    /**
     * Returns active class.
     * @param name classname
     * @return class
     * @throws DAOException
     */
    public ClassDTO findActiveByName(String name) throws DAOException;

    /**
     * Counts only non-deleted classes. The max date is taken over those same rows.
     */
    public CountDateDTO countAndMaxDate() throws DAOException;

    /**
     * True if any class names cid as its parent, deleted ones included.
     */
    public boolean hasChildren(long cid) throws DAOException;

    /**
     * Changes only the uid column. Every other field is left as stored.
     */
    public void saveUid(long cid, UUID uid) throws DAOException;
    public ClassDTO findByUid(UUID uid) throws DAOException;

    /**
     * Finds active (has flag deleted false) class by course id.
     * Course id is id in external system, such as learning management system or other lms.
     * @param courseId course id.
     * @return course or null.
     * @throws DAOException
     */
    public ClassDTO findActiveByCourseId(String courseId) throws DAOException;
    /**
     * Finds class by course id, should be one or zero. Returns first occurrence. There is no guarantee that it is active class.
     * @param courseId
     * @return  course or null
     * @throws DAOException
     */
    public ClassDTO findAllByCourseId(String courseId) throws DAOException;

    /**
     *
     * @param instructorId int id
     * @return class list
     * @throws DAOException
     */
     public List<ClassDTO> findActiveByInstructorId(long instructorId) throws DAOException;

    /**
     * Like findActiveByInstructorId(long), for the classes where the user holds the given role.
     * @param instructorId user id
     * @param roleId role id in user_classes
     * @return class list
     * @throws DAOException
     */
     public List<ClassDTO> findActiveByInstructorId(long instructorId, long roleId) throws DAOException;
     
     /**
      * get a class having class id and instructor id set to given params
      * @param id
      * @param instructorId
      * @return
      * @throws DAOException
      */
     public ClassDTO findByIdAndInstructorId(long id, long instructorId) throws DAOException;
}
