package com.tallezo.mapleta.persistence.session;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.factory.jdbc.JdbcSessionFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One thread's use of the database. open() hands out the thread's connection, taken from the
 * DataSource of JdbcSessionFactory on first use; close() gives it back once no statement and no
 * transaction uses it any more.
 * <p>
 * Transactions nest: only the outermost beginTransaction turns auto-commit off, and only the
 * outermost commit or rollback ends the transaction. A rollback at an inner level marks the whole
 * transaction, so the outermost commit then rolls it back.
 */
public class Session {
    private static Log logger = LogFactory.getLog(Session.class);

    private Connection connection;
    /** open() calls not yet matched by close(). */
    private int openCount = 0;
    /** Nesting depth of the running transaction; 0 when none runs. */
    private int depth = 0;
    private boolean rollbackOnly = false;

    /**
     * Returns the thread's connection, getting one from the DataSource when it has none.
     * Each call must be matched by a close(stmt, rset).
     */
    public Connection open() throws SQLException {
        Connection con = connection();
        openCount++;
        return con;
    }

    /**
     * Closes the result set and the statement (either may be null) and gives the connection back
     * when nothing uses it any more. Failures are only logged.
     */
    public void close(Statement stmt, ResultSet rset) {
        if (rset != null) {
            try {
                rset.close();
            } catch (SQLException e) {
                logger.warn(e);
            }
        }
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                logger.warn(e);
            }
        }
        if (openCount > 0) {
            openCount--;
        }
        release();
    }

    public void beginTransaction() throws DAOException {
        try {
            Connection con = connection();
            if (depth == 0) {
                con.setAutoCommit(false);
                rollbackOnly = false;
            }
            depth++;
        } catch (SQLException e) {
            release();
            throw new DAOException(e);
        }
    }

    /**
     * Ends one level of the transaction; the outermost level commits, or rolls back when an inner
     * level has rolled back. Without a running transaction this does nothing.
     */
    public void commit() throws DAOException {
        if (depth == 0) {
            return;
        }
        depth--;
        if (depth == 0) {
            if (rollbackOnly) {
                logger.warn("Transaction rolled back instead of committed: a nested level rolled it back");
            }
            end(!rollbackOnly);
        }
    }

    /**
     * Rolls back the outermost transaction, or, at an inner level, marks it to be rolled back
     * when the outermost level ends. Without a running transaction this does nothing.
     */
    public void rollback() throws DAOException {
        if (depth == 0) {
            return;
        }
        depth--;
        if (depth == 0) {
            end(false);
        } else {
            rollbackOnly = true;
        }
    }

    /**
     * Whether a transaction is running on this session.
     */
    public boolean isActive() throws SQLException {
        return depth > 0;
    }

    private void end(boolean commit) throws DAOException {
        rollbackOnly = false;
        try {
            try {
                if (commit) {
                    connection.commit();
                } else {
                    connection.rollback();
                }
            } finally {
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            release();
        }
    }

    private Connection connection() throws SQLException {
        if (connection == null) {
            connection = JdbcSessionFactory.getDataSource().getConnection();
        }
        return connection;
    }

    private void release() {
        if (connection != null && openCount == 0 && depth == 0) {
            try {
                connection.close();
            } catch (SQLException e) {
                logger.warn(e);
            }
            connection = null;
        }
    }
}
