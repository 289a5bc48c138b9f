package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;

/**
 * Health check that the database is reachable and accepts queries.
 */
public interface SystemMonitorDAO extends GenericDAO {

    /**
     * Try querying the database to see if we can connect and execute queries
     * @return
     * @throws DAOException
     */
    public int verify() throws DAOException;

}
