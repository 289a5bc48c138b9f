/*
 * Provides JDBC data access for the lti_class_mapping table, which links a course GUID to a class
 * id. It gives GenericJdbcDAO its four SQL statements, plus callbacks that bind DTO fields to
 * statement parameters and rebuild DTOs from result rows. course_guid is the key for update,
 * delete and lookup, while isPersistent also accepts a positive DTO id.
 */
package com.tallezo.mapleta.persistence.dao.jdbc.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIClassMappingDAO;
import com.tallezo.mapleta.pm.dto.lti.LTIClassMappingDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LTIClassMappingDAOJdbc extends GenericJdbcDAO implements LTIClassMappingDAO{


    /**
     * getObjectFromResultSet reads these columns by position, course_guid at 1 and class_id at 2,
     * so this column order must match it.
     */
    private static final String SELECT_QUERY = "SELECT course_guid, class_id FROM lti_class_mapping";
    private static final String INSERT_QUERY = "INSERT INTO lti_class_mapping(course_guid, class_id)  VALUES (?, ?)";
    private static final String UPDATE_QUERY = "UPDATE lti_class_mapping SET class_id=? WHERE course_guid=?";
    private static final String DELETE_QUERY = "DELETE FROM lti_class_mapping where course_guid=?";

    


	@Override
    protected void setQueries() {
        setSelectQuery(SELECT_QUERY);
        setInsertQuery(INSERT_QUERY);
        setUpdateQuery(UPDATE_QUERY);
        setDeleteQuery(DELETE_QUERY);
    }

    @Override
    protected int assignInsertFields(PreparedStatement stmt, Object object) throws DAOException {

    	// Binds course_guid to parameter 1 and class_id to parameter 2, in INSERT_QUERY order. Any
    	// failure in binding is rethrown as DAOException.
    	LTIClassMappingDTO dto = checkEntity(object, LTIClassMappingDTO.class);
        try {
            return setParams(stmt, 1,
                    new Object[] {
                            dto.getCourseGuid(),
                            dto.getClassId()
                    });
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    @Override
    protected int assignUpdateFields(PreparedStatement stmt, Object object) throws DAOException {

        // Binds class_id first and course_guid second to match the SET and WHERE placeholders of
        // UPDATE_QUERY. Swapping them would match the wrong row or no row.
        LTIClassMappingDTO dto = checkEntity(object, LTIClassMappingDTO.class);
        try {
            return setParams(stmt, 1,
                    new Object[] {
                            dto.getClassId(),
                            dto.getCourseGuid()
                    });
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    @Override
    protected LTIClassMappingDTO getObjectFromResultSet(ResultSet rset) throws DAOException {

        LTIClassMappingDTO dto = new LTIClassMappingDTO();
        try {
            // The counter steps through positions 1 and 2 in SELECT_QUERY column order.
            int parameterIndex = 1;

            dto.setCourseGuid(rset.getString(parameterIndex++));
            dto.setClassId(rset.getLong(parameterIndex++));

            return dto;
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }
	
	@Override
	public LTIClassMappingDTO findByKey(String courseGuid) throws DAOException {

		// Looks up the row whose course_guid equals the argument, with the GUID bound as the only
		// parameter.
		return (LTIClassMappingDTO) findOneWhere(" WHERE course_guid=?",
                new Object[]{courseGuid});
	}
	

    @Override
    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
    	try {
    		// Stores column 1 of the given row as the DTO id, read with getLong.
    		checkEntity(entity, LTIClassMappingDTO.class).setId(rset.getLong(1));
    	} catch (SQLException e) {
    		throw new DAOException(e);
    	}
    }

    @Override
    protected Boolean isPersistent(Object entity) throws DAOException {
        // An id above 0, or an existing row with the same course_guid, means the entity is
        // persistent; otherwise it is treated as new.
        LTIClassMappingDTO dto = checkEntity(entity, LTIClassMappingDTO.class);
        
        // no DTO change for this
        if(dto.getId()>0){
        	return true;
        }
        // When the id is not positive, a non-null lookup by course_guid marks the entity
        // persistent. For example, id 0 with an existing GUID returns true.
        return findByKey(dto.getCourseGuid()) != null;
    }

	@Override
	protected int assignKeyFields(PreparedStatement stmt, Object entity,
			int parameterIndex) throws DAOException {
		
        // Binds course_guid at the index the caller passes; it is the key in the WHERE clause of
        // DELETE_QUERY.
        LTIClassMappingDTO dto = checkEntity(entity, LTIClassMappingDTO.class);
        
        try {
            return setParams(stmt, parameterIndex,
                    new Object[] {
                            dto.getCourseGuid()});
        } catch (Exception e) {
            throw new DAOException(e);
        }
	}

}
