package com.tallezo.mapleta.persistence.dao.jdbc.base;

import com.tallezo.mapleta.dao.manager.exception.DAOException;

import java.sql.ResultSet;

/**
 * Maps the current row of a result set to an array of column values.
 */
public interface ISelectArrayDAO {
	public Object[] getObjectsFromResultSet(ResultSet rset) throws DAOException;
}
