package com.tallezo.mapleta.persistence.dao.jdbc.base;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.factory.jdbc.JdbcSessionFactory;
import com.tallezo.mapleta.persistence.session.Session;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Base DAO for one table whose rows map to one entity type. A subclass gives its select,
 * insert, update and delete queries in setQueries, and binds and reads the entity's columns.
 * <p>
 * The insert query may end with a select of the new key, e.g.
 * "INSERT ... VALUES (?, ?); SELECT currval('x_id_seq')"; its row is handed to setEntityKey.
 * The WHERE clause of the delete query names the key columns; findByTheId uses it on the
 * select query.
 */
public abstract class GenericJdbcDAO extends BaseJdbcDAO {

	private String selectQuery;
	private String insertQuery;
	private String updateQuery;
	private String deleteQuery;

	/** Maps a row through this DAO's getObjectFromResultSet. */
	private final ISelectDAO entityDAO = new ISelectDAO() {
		public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
			return GenericJdbcDAO.this.getObjectFromResultSet(rset);
		}
	};

	public GenericJdbcDAO() {
		setQueries();
	}

	/** Sets the select, insert, update and delete queries. */
	protected abstract void setQueries();

	/** Stores in the entity the key read from the row the insert query returned. */
	protected abstract void setEntityKey(Object entity, ResultSet rset) throws DAOException;

	/**
	 * Whether the entity is stored already, so save updates it rather than inserting it. Null
	 * means unknown: save then updates, and inserts when no row was updated.
	 */
	protected abstract Boolean isPersistent(Object entity) throws DAOException;

	/** Binds the key fields from parameterIndex on; returns the next free index. */
	protected abstract int assignKeyFields(PreparedStatement stmt, Object entity,
			int parameterIndex) throws DAOException;

	/** Binds the parameters of the insert query; returns the next free index. */
	protected abstract int assignInsertFields(PreparedStatement stmt, Object entity)
			throws DAOException;

	/** Binds the parameters of the update query; returns the next free index. */
	protected abstract int assignUpdateFields(PreparedStatement stmt, Object entity)
			throws DAOException;

	/** Reads one entity from the current row of a result of the select query. */
	protected abstract Object getObjectFromResultSet(ResultSet rset) throws DAOException;

	protected String getSelectQuery() {
		return selectQuery;
	}

	protected void setSelectQuery(String selectQuery) {
		this.selectQuery = selectQuery;
	}

	protected String getInsertQuery() {
		return insertQuery;
	}

	protected void setInsertQuery(String insertQuery) {
		this.insertQuery = insertQuery;
	}

	protected String getUpdateQuery() {
		return updateQuery;
	}

	protected void setUpdateQuery(String updateQuery) {
		this.updateQuery = updateQuery;
	}

	protected String getDeleteQuery() {
		return deleteQuery;
	}

	protected void setDeleteQuery(String deleteQuery) {
		this.deleteQuery = deleteQuery;
	}

	/**
	 * Returns the entity of the first row the select query gives with the where clause.
	 */
	protected <T> T findOneWhere(String where, Object... params) throws DAOException {
		return (T) selectOneWhere(entityDAO, selectQuery, where, params);
	}

	/**
	 * Returns the entities of the rows the select query gives with the where clause.
	 */
	protected List findListWhere(String where, Object... params) throws DAOException {
		return selectListWhere(entityDAO, selectQuery, where, params);
	}

	/**
	 * Returns the entities of the rows the given query gives with the where clause; the query
	 * must select this DAO's columns.
	 */
	protected List selectListWhere(String query, String where, Object... params)
			throws DAOException {
		return selectListWhere(entityDAO, query, where, params);
	}

	/**
	 * Returns the entity as an instance of the given class.
	 * @throws DAOException when the entity is null or of another class
	 */
	protected <T> T checkEntity(Object entity, Class<T> clazz) throws DAOException {
		if (!clazz.isInstance(entity)) {
			throw new DAOException(new IllegalArgumentException("Expected a "
					+ clazz.getName() + " but got "
					+ (entity == null ? "null" : entity.getClass().getName())));
		}
		return clazz.cast(entity);
	}

	/**
	 * Parses a UUID column value; null stays null.
	 */
	protected UUID getUuid(String value) {
		return value == null ? null : UUID.fromString(value.trim());
	}

	public List findAll() throws DAOException {
		return findListWhere("");
	}

	public <T extends BaseDTO> T findByTheId(long id) throws DAOException {
		return (T) findOneWhere(keyWhereClause(), id);
	}

	public void save(Object entity) throws DAOException {
		Boolean persistent = isPersistent(entity);
		if (persistent == null) {
			if (updateEntity(entity) == 0) {
				insertEntity(entity);
			}
		} else if (persistent.booleanValue()) {
			updateEntity(entity);
		} else {
			insertEntity(entity);
		}
	}

	public void save(Collection<? extends Object> list) throws DAOException {
		for (Object entity : list) {
			save(entity);
		}
	}

	public void delete(Object entity) throws DAOException {
		PreparedStatement stmt = null;
		Session session = JdbcSessionFactory.currentSession();

		try {
			Connection con = session.open();
			stmt = con.prepareStatement(deleteQuery);
			assignKeyFields(stmt, entity, 1);
			stmt.executeUpdate();
		} catch (DAOException e) {
			logger.error(deleteQuery);
			throw e;
		} catch (Exception e) {
			logger.error(deleteQuery);
			logger.error(e);
			throw new DAOException(e);
		} finally {
			session.close(stmt, null);
		}
	}

	public void delete(Collection<? extends Object> list) throws DAOException {
		for (Object entity : list) {
			delete(entity);
		}
	}

	public void deleteById(Long id) throws DAOException {
		delete(deleteQuery, id);
	}

	public int deleteByIds(Collection<Long> list) throws DAOException {
		return deleteByField(deleteQuery, list);
	}

	/**
	 * Runs the insert query; when it returns a row (the new key), hands it to setEntityKey.
	 */
	private void insertEntity(Object entity) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = JdbcSessionFactory.currentSession();

		try {
			Connection con = session.open();
			stmt = con.prepareStatement(insertQuery);
			assignInsertFields(stmt, entity);

			boolean isResultSet = stmt.execute();
			while (isResultSet || stmt.getUpdateCount() != -1) {
				if (isResultSet) {
					rset = stmt.getResultSet();
					if (rset.next()) {
						setEntityKey(entity, rset);
					}
					break;
				}
				isResultSet = stmt.getMoreResults();
			}
		} catch (DAOException e) {
			logger.error(insertQuery);
			throw e;
		} catch (Exception e) {
			logger.error(insertQuery);
			logger.error(e);
			throw new DAOException(e);
		} finally {
			session.close(stmt, rset);
		}
	}

	/**
	 * Runs the update query; returns the number of rows updated.
	 */
	private int updateEntity(Object entity) throws DAOException {
		PreparedStatement stmt = null;
		Session session = JdbcSessionFactory.currentSession();

		try {
			Connection con = session.open();
			stmt = con.prepareStatement(updateQuery);
			assignUpdateFields(stmt, entity);
			return stmt.executeUpdate();
		} catch (DAOException e) {
			logger.error(updateQuery);
			throw e;
		} catch (Exception e) {
			logger.error(updateQuery);
			logger.error(e);
			throw new DAOException(e);
		} finally {
			session.close(stmt, null);
		}
	}

	/**
	 * The WHERE clause of the delete query, which names the key columns.
	 */
	private String keyWhereClause() throws DAOException {
		int index = deleteQuery == null ? -1 : deleteQuery.toUpperCase().indexOf(" WHERE ");
		if (index < 0) {
			throw new DAOException("No key columns known for " + getClass().getName());
		}
		return deleteQuery.substring(index);
	}
}
