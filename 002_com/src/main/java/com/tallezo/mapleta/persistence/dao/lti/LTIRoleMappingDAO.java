/*
 * Extends the generic DAO contract with role mapping lookups by key or by lms_role, plus one call
 * that returns all role mappings as a list.
 */
package com.tallezo.mapleta.persistence.dao.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.pm.dto.lti.LTIRoleMappingDTO;

import java.util.List;

public interface LTIRoleMappingDAO extends GenericDAO {

    public LTIRoleMappingDTO findByKey(String key) throws DAOException;

    public LTIRoleMappingDTO findByLmsRole(String lms_role) throws DAOException;

    public List<LTIRoleMappingDTO> getAllRoleMappings() throws DAOException;
}
