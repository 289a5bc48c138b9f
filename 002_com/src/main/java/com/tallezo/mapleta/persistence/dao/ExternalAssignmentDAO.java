package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;

import java.util.List;

/**
 * Lookups of external assignments; every method reports storage failures as DAOException.
 */
public interface ExternalAssignmentDAO extends GenericDAO
{
    /**
     * The external assignments of the class, by name.
     */
    public List<ExternalAssignmentDTO> findByClass(long classId) throws DAOException;

    public ExternalAssignmentDTO findByID(long id) throws DAOException;

    /**
     * The external assignment of the class with the given name, or null.
     */
    public ExternalAssignmentDTO findByName(long classId, String name) throws DAOException;
}
