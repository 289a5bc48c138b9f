/*
 * Extends the generic DAO contract to find a stored launch by key, context, resource link, user,
 * nonce and timeout time, and to delete launches by consumer key.
 */
package com.tallezo.mapleta.persistence.dao.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.pm.dto.lti.LTILaunchDTO;

public interface LTILaunchDAO extends GenericDAO {
    public LTILaunchDTO findLaunch(String key, String context_id, String resource_link_id, String lms_user_id, long nonce, long timeout_time) throws DAOException;

    public void deleteByConsumerKey(String consumer_key) throws DAOException;
}
