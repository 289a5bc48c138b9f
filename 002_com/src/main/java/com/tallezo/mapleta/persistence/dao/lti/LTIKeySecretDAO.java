/*
 * Extends the generic DAO contract with one lookup returning the key and secret record for a given
 * consumer key.
 */
package com.tallezo.mapleta.persistence.dao.lti;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.pm.dto.lti.LTIKeySecretDTO;

public interface LTIKeySecretDAO extends GenericDAO {

    public LTIKeySecretDTO findByConsumerKey(String consumer_key) throws DAOException;

}
