package com.tallezo.mapleta.persistence.dao.jdbc.base;

import com.tallezo.mapleta.dao.manager.exception.DAOException;

import java.sql.ResultSet;

/**
 * Maps the current row of a result set to one object.
 */
public interface ISelectDAO {
	public Object getObjectFromResultSet(ResultSet rset) throws DAOException;
}
