/*
 * Names a field-mapping DAO type that adds nothing to GenericDAO's methods.
 */
package com.tallezo.mapleta.persistence.dao.lti;

import com.tallezo.mapleta.persistence.dao.GenericDAO;

public interface LTIFieldMappingDAO extends GenericDAO {


}
