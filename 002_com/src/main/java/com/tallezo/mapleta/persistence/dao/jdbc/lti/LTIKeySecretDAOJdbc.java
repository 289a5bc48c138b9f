/*
 * Provides JDBC data access for lti_key_secret rows, each holding a consumer key with its shared
 * secret, tool consumer URL and last-accessed time. GenericJdbcDAO gets the four statements and
 * calls back here to bind parameters and rebuild DTOs, while findByConsumerKey gives callers a
 * lookup by key. The consumer key is the row key, and the caller supplies it in the insert.
 */
package com.tallezo.mapleta.persistence.dao.jdbc.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTIKeySecretDAO;
import com.tallezo.mapleta.pm.dto.lti.LTIKeySecretDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LTIKeySecretDAOJdbc extends GenericJdbcDAO implements LTIKeySecretDAO{


    /**
     * getObjectFromResultSet reads these four columns by position 1 to 4, so their order matters.
     */
    private static final String SELECT_QUERY = "SELECT consumer_key, shared_secret, tool_consumer_url, last_accessed FROM lti_key_secret";
    private static final String INSERT_QUERY = "INSERT INTO lti_key_secret(consumer_key, shared_secret, tool_consumer_url, last_accessed)  VALUES (?, ?, ?, ?)";
    /**
     * The key comes last, so the three SET values bind at positions 1 to 3 and the WHERE key at 4,
     * the order assignUpdateFields uses.
     */
    private static final String UPDATE_QUERY = "UPDATE lti_key_secret SET shared_secret=?, tool_consumer_url=?, last_accessed=? WHERE consumer_key=?";
    private static final String DELETE_QUERY = "DELETE FROM lti_key_secret where consumer_key=?";







	@Override
    protected void setQueries() {
        setSelectQuery(SELECT_QUERY);
        setInsertQuery(INSERT_QUERY);
        setUpdateQuery(UPDATE_QUERY);
        setDeleteQuery(DELETE_QUERY);
    }


    @Override
    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
        LTIKeySecretDTO dto = checkEntity(entity, LTIKeySecretDTO.class);
        try {
            // The key is a string, so column 1 is read with getString into the consumer key rather
            // than into a numeric id.
            dto.setConsumerKey(rset.getString(1));
        } catch (SQLException e) {
            throw new DAOException(e);
        }
    }

    @Override
    protected Boolean isPersistent(Object entity) throws DAOException {
        LTIKeySecretDTO dto = checkEntity(entity, LTIKeySecretDTO.class);
        // Persistence is decided by a database lookup on each call, because the DTO has no
        // generated id. A matching consumer_key returns true.
        if(findOneWhere(" WHERE consumer_key=?", new Object[] {dto.getConsumerKey()}) != null){
        	return true;
        }        
        return false;
    }

    @Override
    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
    	LTIKeySecretDTO dto = checkEntity(entity, LTIKeySecretDTO.class);
        try {
            // Binds the four values in INSERT_QUERY column order. A failure in any getter or
            // binding is wrapped in DAOException.
            return setParams(stmt, 1,
                    new Object[]{
                            dto.getConsumerKey(),
                            dto.getSharedSecret(),
                            dto.getToolConsumerUrl(),
                            dto.getLastAccessed()
                    });
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    @Override
    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
    	LTIKeySecretDTO dto = checkEntity(entity, LTIKeySecretDTO.class);
        try {
            return setParams(stmt, 1,
                    new Object[]{
                            dto.getSharedSecret(),
                            dto.getToolConsumerUrl(),
                            dto.getLastAccessed(),
                            dto.getConsumerKey()
                    });
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

	@Override
	protected int assignKeyFields(PreparedStatement stmt, Object entity,
			int parameterIndex) throws DAOException {
		
		LTIKeySecretDTO dto = checkEntity(entity, LTIKeySecretDTO.class);
        try {
            // Binds only consumer_key at the caller's index; it is the key in the WHERE clause of
            // DELETE_QUERY.
            return setParams(stmt, parameterIndex,
                    new Object[]{
                            dto.getConsumerKey()
                    });
        } catch (Exception e) {
            throw new DAOException(e);
        }
	}

    @Override
    protected LTIKeySecretDTO getObjectFromResultSet(ResultSet rset) throws DAOException {

    	LTIKeySecretDTO dto = new LTIKeySecretDTO();
        try {
            int parameterIndex = 1;

            dto.setConsumerKey(rset.getString(parameterIndex++));
            dto.setSharedSecret(rset.getString(parameterIndex++));
            dto.setToolConsumerUrl(rset.getString(parameterIndex++));
            // Reads last_accessed at position 4 with the inherited getTimestamp helper.
            dto.setLastAccessed(getTimestamp(rset, parameterIndex++));
            
            return dto;
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

	@Override
	public LTIKeySecretDTO findByConsumerKey(String consumerKey)
			throws DAOException {
		
		// Returns the result of findOneWhere cast to LTIKeySecretDTO. isPersistent treats a null
		// result as no such row.
		LTIKeySecretDTO keySecretDTO = (LTIKeySecretDTO) findOneWhere(" WHERE consumer_key=?",
                new Object[]{consumerKey});

        return keySecretDTO;
	}
}
