/*
 * Checks that the database accepts queries by reading from answersheetitem; DISTINCT collapses any
 * number of rows into a single row holding 1.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.SystemMonitorDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;

public class SystemMonitorDAOJdbc extends BaseJdbcDAO implements SystemMonitorDAO {

    public int verify() throws DAOException {
        return this.getInt("SELECT distinct 1 FROM answersheetitem");
    }

}
