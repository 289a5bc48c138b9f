/*
 * Extends the generic DAO contract with one lookup returning the class mapping for a given class
 * key.
 */
package com.tallezo.mapleta.persistence.dao.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.pm.dto.lti.LTIClassMappingDTO;

public interface LTIClassMappingDAO extends GenericDAO {

    public LTIClassMappingDTO findByKey(String class_key) throws DAOException;

}
