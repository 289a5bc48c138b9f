/*
 * Extends the generic DAO contract with one lookup returning the mapping stored under a given key.
 */
package com.tallezo.mapleta.persistence.dao.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.pm.dto.lti.LTIMappingDTO;

public interface LTIMappingDAO extends GenericDAO {

    public LTIMappingDTO findByKey(String key) throws DAOException;

}
