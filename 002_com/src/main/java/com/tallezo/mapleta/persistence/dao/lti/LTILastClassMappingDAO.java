/*
 * Extends the generic DAO contract with one lookup of the last class mapping stored for a context
 * GUID and lms_user_id pair.
 */
package com.tallezo.mapleta.persistence.dao.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.pm.dto.lti.LTILastClassMappingDTO;

public interface LTILastClassMappingDAO extends GenericDAO {

    public LTILastClassMappingDTO findByContextGuidAndUserLogin(String context_guid, String lms_user_id) throws DAOException;

}
