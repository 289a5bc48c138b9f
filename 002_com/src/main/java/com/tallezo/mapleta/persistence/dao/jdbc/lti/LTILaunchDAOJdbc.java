/*
 * Stores and reads lti_launch rows, each identified by six values: consumer key, course id,
 * resource link id, user login, class id and assignment id. The sourcedid and result URL are the
 * only data an update changes. As a GenericJdbcDAO subclass, it gives its SQL in setQueries and
 * binds or reads DTO fields in the hooks below. Besides the generic operations, it offers a lookup
 * of a launch that has a result URL and a bulk delete for one consumer key. The column order of
 * INSERT_QUERY differs from that of SELECT_QUERY, so the insert binder and the result-set reader
 * use different orders.
 */
package com.tallezo.mapleta.persistence.dao.jdbc.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.persistence.dao.lti.LTILaunchDAO;
import com.tallezo.mapleta.pm.dto.lti.LTILaunchDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LTILaunchDAOJdbc extends GenericJdbcDAO implements LTILaunchDAO
{
    private final static String SELECT_QUERY = "SELECT consumer_key, course_id, resource_link_id, user_login, class_id, sourcedid, result_url, assignment_id" +
                                                " FROM lti_launch";

    /**
     * Unlike SELECT_QUERY, this lists assignment_id before sourcedid and result_url.
     * assignInsertFields follows this order, so the two must change together.
     */
    private final static String INSERT_QUERY = "INSERT INTO lti_launch(consumer_key, course_id, resource_link_id, user_login, class_id, assignment_id, sourcedid, result_url) " +
                                                    " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * The six WHERE columns match the key bound by assignKeyFields and checked by isPersistent.
     */
    private final static String UPDATE_QUERY = "UPDATE lti_launch SET sourcedid=?, result_url=? " +
                                                "WHERE consumer_key=? and course_id=? and resource_link_id=? and user_login=? and class_id=? and assignment_id=?";

    private final static String DELETE_QUERY = "DELETE FROM lti_launch where consumer_key=? and course_id=? and resource_link_id=? and user_login=? and class_id=? and assignment_id=?";

    @Override
    protected void setQueries()
    {
        setSelectQuery(SELECT_QUERY);
        setInsertQuery(INSERT_QUERY);
        setUpdateQuery(UPDATE_QUERY);
        setDeleteQuery(DELETE_QUERY);

    }

    @Override
    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException
    {
        LTILaunchDTO dto = (LTILaunchDTO)checkEntity(entity, LTILaunchDTO.class);
        try
        {
            // Fills the six key fields from columns 1 to 6 of the given result set, and reads the
            // ids in columns 5 and 6 as longs.
            dto.setConsumerKey(rset.getString(1));
            dto.setCourseId(rset.getString(2));
            dto.setResourceLinkId(rset.getString(3));
            dto.setUserLogin(rset.getString(4));
            dto.setClassId(rset.getLong(5));
            dto.setAssignmentId(rset.getLong(6));

        } catch (SQLException e)
        {
            throw new DAOException(e);
        }
    }

    @Override
    protected Boolean isPersistent(Object entity) throws DAOException
    {
        LTILaunchDTO dto = (LTILaunchDTO)checkEntity(entity, LTILaunchDTO.class);
        // Looks the entity up by all six key values. Any matching row makes it persistent, even
        // one whose result_url is null.
        if (findOneWhere(" WHERE consumer_key=? and course_id=? and resource_link_id=? and user_login=? and class_id=? and assignment_id=?",
                         new Object[] {dto.getConsumerKey(), dto.getCourseId(), dto.getResourceLinkId(), dto.getUserLogin(), dto.getClassId(), dto.getAssignmentId()}) != null)
        {
            return true;
        } else{
            return false;
        }
    }

    @Override
    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException
    {
        LTILaunchDTO dto = (LTILaunchDTO)checkEntity(entity, LTILaunchDTO.class);
        try
        {
            int parameterIndex = 1;
            return setParams(stmt, parameterIndex, new Object[] { dto.getConsumerKey(), dto.getCourseId(), dto.getResourceLinkId(), dto.getUserLogin(), dto.getClassId(), dto.getAssignmentId(), dto.getSourcedId(), dto.getResultUrl()});
        }catch (Exception e) {
            throw new DAOException(e);
        }
    }

    @Override
    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException
    {
        LTILaunchDTO dto = (LTILaunchDTO)checkEntity(entity, LTILaunchDTO.class);
        try
        {
            int parameterIndex = 1;
            // The two SET values come first, then the six key values in the order of the WHERE
            // clause, giving eight parameters.
            return setParams(stmt, parameterIndex, new Object[] { dto.getSourcedId(), dto.getResultUrl(), dto.getConsumerKey(), dto.getCourseId(), dto.getResourceLinkId(),
                                 dto.getUserLogin(), dto.getClassId(), dto.getAssignmentId()});
        }catch (Exception e) {
            throw new DAOException(e);
        }
    }

    @Override
    protected int assignKeyFields(PreparedStatement stmt, Object entity,
    		final int parameterIndex) throws DAOException
    {
        LTILaunchDTO dto = (LTILaunchDTO)checkEntity(entity, LTILaunchDTO.class);
        try
        {
            return setParams(stmt, parameterIndex, new Object[] { dto.getConsumerKey(), dto.getCourseId(), dto.getResourceLinkId(), dto.getUserLogin(), dto.getClassId(), dto.getAssignmentId()});
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    @Override
    protected LTILaunchDTO getObjectFromResultSet(ResultSet rset)
            throws DAOException
    {
        LTILaunchDTO dto = new LTILaunchDTO();
        try
        {
            int parameterIndex = 1;
            // Reads in SELECT_QUERY order, where assignment_id is the last of eight columns.
            // getLong gives 0 for a NULL class id or assignment id.
            dto.setConsumerKey(rset.getString(parameterIndex++));
            dto.setCourseId(rset.getString(parameterIndex++));
            dto.setResourceLinkId(rset.getString(parameterIndex++));
            dto.setUserLogin(rset.getString(parameterIndex++));
            dto.setClassId(rset.getLong(parameterIndex++));
            dto.setSourcedId(rset.getString(parameterIndex++));
            dto.setResultUrl(rset.getString(parameterIndex++));
            dto.setAssignmentId(rset.getLong(parameterIndex++));

        } catch(Exception e) {
            throw new DAOException(e);
        }
        return dto;
    }

    @Override
    public LTILaunchDTO findLaunch(String consumerKey, String contextId,
            String resourceLinkId, String userLogin, long classId, long assignmentId) throws DAOException {
        // Adds result_url is not null, so a launch stored without a result URL is not returned.
        // The parameter array lists classId before userLogin because this clause puts class_id
        // before user_login, unlike the other key clauses.
        String where = "  WHERE consumer_key=? and course_id=? and resource_link_id=? and class_id=? and user_login=? and assignment_id=? and result_url is not null";
        return (LTILaunchDTO)findOneWhere(where, new Object[] {consumerKey, contextId, resourceLinkId, classId, userLogin, assignmentId});
    }

    @Override
    public void deleteByConsumerKey(final String consumerKey) throws DAOException {
        String where = " WHERE consumer_key=?";
        // Removes every launch row of the consumer key, whatever its other key values are, by
        // passing a complete DELETE statement instead of DELETE_QUERY.
        delete("DELETE FROM lti_launch" + where,  new Object[] {consumerKey});
    }

}
