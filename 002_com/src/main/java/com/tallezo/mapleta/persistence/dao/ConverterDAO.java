package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.converter.ConverterDTO;

import java.util.List;

/**
 * DAO interface for {@link com.tallezo.mapleta.pm.dto.converter.ConverterDTO}: where the
 * questions of converted question banks went.
 */
public interface ConverterDAO extends GenericDAO {

    /**
     * The questions of the bank at the location, ordered by topic, then by question.
     */
    public List<ConverterDTO> getByLocation(String location) throws DAOException;

    /**
     * True when a bank at the location has been converted.
     */
    public boolean locationExists(String location) throws DAOException;
}
