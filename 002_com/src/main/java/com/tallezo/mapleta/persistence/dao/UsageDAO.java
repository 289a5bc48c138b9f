package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;

import java.util.Date;

/**
 * DAO interface for {@link com.tallezo.mapleta.pm.dto.UsageDTO}, the usage log, and for the
 * usage figures taken from the test records.
 */
public interface UsageDAO extends GenericDAO {

    /**
     * The highest user count of the entries that end within the range; 0 when there is none.
     * A null bound leaves that side of the range open.
     */
    public int findMaxCountByDateRange(Date start, Date end) throws DAOException;

    /**
     * The number of assignments started within the range. A null bound leaves that side open.
     */
    public int countStartedAssignments(Date start, Date end) throws DAOException;

    /**
     * The number of finished assignments whose last action lies within the range. A null bound
     * leaves that side open.
     */
    public int countFinishedAssignments(Date start, Date end) throws DAOException;
}
