/*
 * JDBC access to the classes table, turning each row into a ClassDTO. The class registers its
 * SELECT, INSERT, UPDATE and DELETE statements with its base class and supplies the hooks that
 * bind DTO fields to statement parameters and read rows back by column position. Most finders pass
 * a WHERE, JOIN or ORDER BY fragment plus a parameter array to findListWhere or findOneWhere.
 * These fragments refer to the alias c from SELECT_QUERY. Column order is shared state across the
 * file: SELECT_FIELD_LIST must match getObjectFromResultSet, and the INSERT and UPDATE column
 * lists must match the value arrays in assignInsertFields and assignUpdateFields.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.ClassDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;
import com.tallezo.mapleta.pm.dto.misc.CountDateDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ClassDAOJdbc extends GenericJdbcDAO implements ClassDAO {

    /**
     * The order of these sixteen columns is fixed, because getObjectFromResultSet reads them by
     * index 1 to 16. Adding or moving a column means changing that method too.
     */
    public static final String SELECT_FIELD_LIST = 
            " c.cid, c.name, c.instructorid, c.deleted, c.featured, c.creationdate, c.parent, " +
	    "c.school, c.descriptionurl, c.dirname, c.visible, c.registrationlocked, c.courseid, " +
        "c.lastmodified, c.uid, c.original_instance ";
						
	private static final String SELECT_QUERY = "SELECT " + SELECT_FIELD_LIST + " FROM classes c ";
	/**
	 * The trailing SELECT currval('classes_id_seq') makes the statement return the id that
	 * PostgreSQL just assigned to the new row; setEntityKey reads it from column 1 into cid. The
	 * fifteen placeholders match the fifteen values bound by assignInsertFields, in the same
	 * order.
	 */
	private static final String INSERT_QUERY = "INSERT INTO classes(name, instructorid, deleted, featured, creationdate, parent, " +
	"school, descriptionurl, dirname, visible, registrationlocked, courseid, lastmodified, uid, original_instance ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);" +
	"SELECT currval('classes_id_seq')";
	/**
	 * Fifteen SET placeholders followed by cid for the WHERE clause, sixteen in all;
	 * assignUpdateFields binds cid last to match.
	 */
	private static final String UPDATE_QUERY = 
		"UPDATE classes SET name=?, instructorid=?, deleted=?, featured=?, creationdate=?, parent=?, school=?, descriptionurl=?," +
	    " dirname=?, visible=?, registrationlocked=?, courseid=?, lastmodified=?, uid=?, original_instance=? WHERE cid=?";
	private static final String DELETE_QUERY = "DELETE FROM classes WHERE cid=?";

	/**
	 * Used by findAllAuthors, where the join with question can repeat a class once per matching
	 * question.
	 */
	private static final String SELECT_DISTINCT_QUERY = "SELECT DISTINCT " + SELECT_FIELD_LIST + " FROM classes c ";


	protected void setQueries() {
		setSelectQuery(SELECT_QUERY);
		setInsertQuery(INSERT_QUERY);
		setUpdateQuery(UPDATE_QUERY);
		setDeleteQuery(DELETE_QUERY);
	}
	
	/**
	 * After an insert, the first column of the result is the currval value, which becomes the
	 * DTO's cid.
	 */
	protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
		ClassDTO group = (ClassDTO) checkEntity(entity, ClassDTO.class);
		try {
			group.setCid(rset.getLong(1));
		} catch (SQLException e) {
			throw new DAOException(e);
		}		
	}

     /**
      * A cid of zero or below counts as not yet stored; any positive cid counts as persistent.
      */
     protected Boolean isPersistent(Object entity) throws DAOException {
		ClassDTO group = (ClassDTO) checkEntity(entity, ClassDTO.class);

		if (group.getCid() > 0) {
			return true;
		} else {
			return false;
		}	 			
	}

	/**
	 * Binds only cid, starting at the index the caller passes, and returns whatever setParams
	 * returns.
	 */
	protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
		ClassDTO group = (ClassDTO) checkEntity(entity, ClassDTO.class);
		
		try {
			return setParams(stmt, parameterIndex, new Object[] {group.getCid()});
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * The array order must match INSERT_QUERY's column list exactly, from name through
	 * original_instance.
	 */
	protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
		ClassDTO group = (ClassDTO) checkEntity(entity, ClassDTO.class);
	
		try {
			return setParams(stmt, 1, new Object[] {
					group.getName(), group.getInstructorId(), group.isDeleted(), group.isFeatured(), group.getCreationDate(),
                    group.getParentId(), group.getSchool(), group.getDescriptionUrl(), group.getDirName(), group.isVisible(), group.isRegistrationLocked(),
					group.getCourseId(), group.getLastmodified(), group.getUid(), group.getOriginalInstance() }
					);
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}
	
	/**
	 * Same fields as the insert, with cid appended as the sixteenth value for UPDATE_QUERY's WHERE
	 * cid=?.
	 */
	protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
		ClassDTO group = (ClassDTO) checkEntity(entity, ClassDTO.class);
	
		try {
			return setParams(stmt, 1, new Object[] { 
					group.getName(), group.getInstructorId(), group.isDeleted(), group.isFeatured(), group.getCreationDate(),
                    group.getParentId(), group.getSchool(), group.getDescriptionUrl(), group.getDirName(), group.isVisible(), group.isRegistrationLocked(),
					group.getCourseId(), group.getLastmodified(), group.getUid(), group.getOriginalInstance(), group.getCid()}
					);
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Reads columns by position in SELECT_FIELD_LIST order. JDBC getLong returns 0 for SQL NULL,
	 * so a class with no parent gets parentId 0 here. Any failure, including a bad UUID string, is
	 * rethrown as DAOException.
	 */
	protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
		ClassDTO group = new ClassDTO();
		try {
			int paramIdx = 1;
			group.setCid(rset.getLong(paramIdx++));
			group.setName(rset.getString(paramIdx++));
			long instructorId = rset.getLong(paramIdx++);
			group.setInstructorId(instructorId);
			group.setDeleted(rset.getBoolean(paramIdx++));
			group.setFeatured(rset.getBoolean(paramIdx++));
			group.setCreationDate(getTimestamp(rset, paramIdx++));
            long parentId = rset.getLong(paramIdx++);
            group.setParentId(parentId);
	        group.setSchool(rset.getString(paramIdx++));
        	group.setDescriptionUrl(rset.getString(paramIdx++));
        	group.setDirName(rset.getString(paramIdx++));
        	group.setVisible(rset.getBoolean(paramIdx++));
        	group.setRegistrationLocked(rset.getBoolean(paramIdx++));
        	group.setCourseId(rset.getString(paramIdx++));
        	group.setLastmodified(getTimestamp(rset, paramIdx++));
            // uid and original_instance are stored as text and converted through getUuid.
            group.setUid(getUuid(rset.getString(paramIdx++)));
            group.setOriginalInstance(getUuid(rset.getString(paramIdx++)));
		} catch (Exception e) {
			throw new DAOException(e);
		}
		return group;
	}
	/**
	 * Active here means not deleted and visible, sorted by name.
	 */
	public List<ClassDTO> findActive() throws DAOException {
		return (List<ClassDTO>) findListWhere(" WHERE deleted=? AND visible=? ORDER BY name ", new Object[] {false, true});
	}
	
	public List<ClassDTO> findDeleted() throws DAOException {
		return (List<ClassDTO>) findListWhere(" WHERE deleted=? ", new Object[] {true});
	}
	
	
	public ClassDTO findByID(long id) throws DAOException {
		return (ClassDTO) findOneWhere(" WHERE cid=? ", new Object[] {id});
	}

    public ClassDTO findByUid(UUID uid) throws DAOException {
		return (ClassDTO) findOneWhere(" WHERE uid=? ", new Object[] {uid});
	}
	
	/**
	 * A null or empty array returns a new empty list without running a query. The ids are written
	 * into the SQL by createInCondition rather than bound, so the parameter array is empty.
	 */
	public List<ClassDTO> findByIDs(Long[] id) throws DAOException {
		if (id != null && id.length != 0) {
			return (List<ClassDTO>) findListWhere(new StringBuilder(" WHERE cid IN ").append(createInCondition(id)).toString(), new Object[] {});
		} else {
			return new ArrayList<ClassDTO>();
		}
	}
	
	public ClassDTO findClassByName(String name) throws DAOException {
		return (ClassDTO) findOneWhere(" WHERE name=? ", new Object[] {name});
	}

	public List<ClassDTO>findFeatured() throws DAOException {
		return (List<ClassDTO>) findListWhere(" WHERE featured=TRUE AND deleted=FALSE ORDER BY name ", new Object[] {});
	}
	  
	/**
	 * The search term is wrapped in % for a contains match, for example "bio" becomes "%bio%". A
	 * blank or whitespace-only term skips the name filter and returns every unlocked, undeleted
	 * class. Only the emptiness test trims; the pattern keeps the untrimmed text.
	 */
	public List<ClassDTO>findSelfRegister(String searchstring) throws DAOException {
		String criteria = " WHERE registrationlocked=FALSE AND deleted=FALSE ";
		if (searchstring != null && searchstring.trim().length() > 0) {
			criteria += " AND name like ? ";
			return (List<ClassDTO>) findListWhere(criteria, new Object[] {"%" + searchstring + "%"});
		}
		return (List<ClassDTO>) findListWhere(criteria, new Object[] {});
	}

    public ClassDTO findByDirName(String dirname) throws DAOException {
		return (ClassDTO) findOneWhere(" WHERE dirname=? ", new Object[] {dirname});
	}
	
	@SuppressWarnings("unchecked")
	public List<ClassDTO> classSearch(Map<String,Object> exactvalues, Map<String,String> anywhere, Map<String,String> startswith, Map<String,String> endswith, List<Long> instructors) throws DAOException {
		StringBuffer criteria = new StringBuffer("");
		ArrayList<Object> all_objects = new ArrayList<Object>();
		
                // Instructor ids are inlined through createInCondition and add no bound
                // parameters.
                if (!instructors.isEmpty())
                {
                    criteria.append(criteria.length()==0 ? " WHERE " : " AND ").append(" instructorid IN ").
                        append(createInCondition(instructors.toArray()));
                }

                for (Map.Entry<String, Object> e : exactvalues.entrySet()) { 
                        criteria.append(criteria.length()==0 ? " WHERE " : " AND ").append(new StringBuilder(String.valueOf(e.getKey())).append("=? ").toString()); 
                            all_objects.add(e.getValue());
                }

		for (Map.Entry<String, String> e : anywhere.entrySet()) { 
			criteria.append(criteria.length()==0 ? " WHERE " : " AND ").append(new StringBuilder(String.valueOf(e.getKey())).append(" like ? ").toString() ); 
                            all_objects.add(new StringBuilder("%").append(e.getValue()).append("%").toString());
		}
                
		// startswith appends % after the value, for example "Cal" becomes "Cal%"; endswith puts it
		// before the value.
		for (Map.Entry<String, String> e : startswith.entrySet()) {
			criteria.append(criteria.length()==0 ? " WHERE " : " AND ").append(new StringBuilder(String.valueOf(e.getKey())).append(" like ? ").toString());
                        all_objects.add(new StringBuilder(String.valueOf(e.getValue())).append("%").toString());
		}
		
		for (Map.Entry<String, String> e : endswith.entrySet()) {
			criteria.append(criteria.length()==0 ? " WHERE " : " AND ").
                        append(new StringBuilder(String.valueOf(e.getKey())).append(" like ? ").toString());
                        all_objects.add(new StringBuilder("%").append(e.getValue()).toString());
		}

		return (List<ClassDTO>) findListWhere(criteria.toString(), all_objects.toArray());
	}


	@SuppressWarnings("unchecked")
	public List<ClassDTO> classSearch(Map<String,Object> exactvalues, Map<String,String> anywhere, Date starttime, int time_comp_id, List<Long> instructors) throws DAOException {
		StringBuffer criteria = new StringBuffer("");
		ArrayList<Object> all_objects = new ArrayList<Object>();

                if (!instructors.isEmpty())
                {
                    criteria.append(criteria.length()==0 ? " WHERE " : " AND ").append(" instructorid IN ").
                        append(createInCondition(instructors.toArray()));
                }

                for (Map.Entry<String, Object> e : exactvalues.entrySet()) {
                        criteria.append(criteria.length()==0 ? " WHERE " : " AND ").append(new StringBuilder(String.valueOf(e.getKey())).append("=? ").toString());
                            all_objects.add(e.getValue());
                }

		for (Map.Entry<String, String> e : anywhere.entrySet()) {
			criteria.append(criteria.length()==0 ? " WHERE " : " AND ").append(new StringBuilder(String.valueOf(e.getKey())).append(" like ? ").toString() );
                            all_objects.add(new StringBuilder("%").append(e.getValue()).append("%").toString());
		}

		// 0 gives <, 1 gives = and 2 gives >. Any other value adds no date condition, and
		// starttime is then ignored.
		switch(time_comp_id){
		  case 0:
		    //before
		    criteria.append(criteria.length()==0 ? " WHERE " : " AND ").append("creationdate < ? ");
		    all_objects.add(starttime);
		    break;
		  case 1:
		    //on
		    criteria.append(criteria.length()==0 ? " WHERE " : " AND ").append("creationdate = ? ");
		    all_objects.add(starttime);
		    break;
		  case 2:
		    //after
		    criteria.append(criteria.length()==0 ? " WHERE " : " AND ").append("creationdate > ? ");
		    all_objects.add(starttime);
		    break;
		}

		return (List<ClassDTO>) findListWhere(criteria.toString(), all_objects.toArray());
	}

	public List<ClassDTO> findClassesByInstructorId(long instructorId) throws DAOException {
		return (List<ClassDTO>) findListWhere(" WHERE instructorid=? ", new Object[] {instructorId});
	}

    public List<ClassDTO> findBySubject(UUID uid) throws DAOException {
		// The join fragment comes before WHERE, so it is appended straight after "FROM classes c"
		// and relies on that alias.
		return (List<ClassDTO>) findListWhere( " INNER JOIN class_subject cs ON cs.cid = c.cid WHERE cs.subjectid = ?",
            new Object[] {uid});
	}
	
	public List<ClassDTO>findAllClasses() throws DAOException {
        return findAll();
	}

    /**
     * Find class by id, typed as requested by the caller
     * @param cid class id
     * @return class
     * @throws DAOException
     */
    public <T extends BaseDTO> T findByTheId(long cid) throws DAOException {
        // The cast to the caller's T is unchecked, so a wrong type choice fails only where the
        // caller uses the result.
        return (T) findOneWhere(" WHERE cid=? ", new Object[] {cid});
    }

	public List<ClassDTO> findAllAuthors() throws DAOException {
		// The comma join lists a class once per question whose author column equals its cid;
		// SELECT_DISTINCT_QUERY collapses those repeats.
		return (List<ClassDTO>) selectListWhere(SELECT_DISTINCT_QUERY, ", question q WHERE q.author=c.cid ", new Object[] {});
	}
        
   /**
     * This would return only direct children
     * @param cid class id who's children are needed
     * @return class collection
     */
	public List<ClassDTO> findChildren(Long cid) throws DAOException {
	   // Matches only rows whose parent equals cid, so grandchildren need further calls.
	   return findListWhere(" WHERE parent = ? ORDER BY cid ", new Object[] {cid});
	}

	public List<ClassDTO> findRoots() throws DAOException {
	   // Roots are rows with a NULL parent.
	   return findListWhere(" WHERE parent IS NULL ORDER BY cid ", new Object[] {});
	}

    public List<ClassDTO> loadActive() throws DAOException {
		// COALESCE(parent,0) sorts roots first under key 0, then groups siblings by parent. For
		// example, rows (cid 5, no parent), (cid 3, parent 5) and (cid 7, no parent) come out as
		// 5, 7, 3.
		return findListWhere( " WHERE deleted=? ORDER BY COALESCE(parent,0), cid ", new Object[] {false});
	}

    public List<ClassDTO> loadAll() throws DAOException {
		return findListWhere( " ORDER BY COALESCE(parent,0), cid ", new Object[] {});
	}

    public ClassDTO findActiveByName(String name) throws DAOException {
		return (ClassDTO) findOneWhere(" WHERE name=? AND deleted=? ", new Object[] {name, false});
	}

    public CountDateDTO countAndMaxDate() throws DAOException {
		// This is a complete query, so the WHERE argument passed to selectOneWhere is an empty
		// string. The count and the latest lastmodified cover only undeleted classes.
		String query = " SELECT count(c.*), max(c.lastmodified) " +
				" FROM classes c " +
				" WHERE deleted = false ";
		return (CountDateDTO) selectOneWhere(new BaseJdbcDAO.CountDateDAO(this), query, "", new Object[] {});
	}

    public boolean hasChildren(long cid) throws DAOException {
    	// Returns true only when getInt yields 1, which the query produces for any child row.
    	if (getInt("SELECT 1 from classes WHERE parent=?", new Object[] {cid}) == 1){
    		return true;
    	}
    	else{
    		return false;
    	}
    	
    }

    public void saveUid(long id, UUID uid) throws DAOException {
    	// Writes only the uid column; lastmodified and the other fields stay unchanged.
    	update ("UPDATE classes SET uid=? WHERE cid=?", new Object[] {uid, id});
    }


    public ClassDTO findActiveByCourseId(String courseId) throws DAOException {
		// Active here checks only deleted; visibility is not considered.
		return (ClassDTO) findOneWhere(" WHERE courseid=? AND deleted=? ", new Object[] {courseId, false});
	}

    public ClassDTO findAllByCourseId(String courseId) throws DAOException {
		// No deleted filter is applied, and findOneWhere supplies the single result.
		return (ClassDTO) findOneWhere(" WHERE courseid=? ", new Object[] {courseId});
	}

    // find all active (not deleted, visible) classes for instructor
    public List<ClassDTO> findActiveByInstructorId(long instructorId) throws DAOException {
		// Membership comes from user_classes with the fixed roleid 2, not from the instructorid
		// column. EXISTS keeps each class to one row even with several matching user_classes rows.
		return (List<ClassDTO>) findListWhere( 
                        " WHERE deleted=? AND visible=? AND EXISTS (SELECT 1 FROM user_classes WHERE userid=? AND roleid=2 AND classid=c.cid) ORDER BY name ", 
                        new Object[] {false, true, instructorId});
	}

    // find all active (not deleted, visible) classes where the user holds the given role
    public List<ClassDTO> findActiveByInstructorId(long instructorId, long roleId) throws DAOException {
		// Same query as the one-argument version, with the role bound as a parameter instead of
		// fixed at 2.
		return (List<ClassDTO>) findListWhere(
                        " WHERE deleted=? AND visible=? AND EXISTS (SELECT 1 FROM user_classes WHERE userid=? AND roleid=? AND classid=c.cid) ORDER BY name ",
                        new Object[] {false, true, instructorId, roleId});
	}

    /**
     * find class having id and instructor's id being exactly as provided arguments. parents do not count
     * @param id class id
     * @param instructorId instructor id
     * @return class found or null
     * @throws DAOException
     */
    public ClassDTO findByIdAndInstructorId(long id, long instructorId) throws DAOException {
        // Requires both the cid match and a user_classes row with roleid 2 for the user; returns
        // null if either is missing.
        return (ClassDTO) findOneWhere(" WHERE cid=? AND EXISTS (SELECT 1 FROM user_classes WHERE userid=? AND roleid=2 AND classid=c.cid)",
                new Object[]{id, instructorId});
    }

}
