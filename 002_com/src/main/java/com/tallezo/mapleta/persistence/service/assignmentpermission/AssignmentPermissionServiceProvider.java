package com.tallezo.mapleta.persistence.service.assignmentpermission;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.StudentAssignmentPermissionsDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;

/**
 * Each method forwards to the DAO and rethrows any DAOException as ServiceProviderException.
 */
public class AssignmentPermissionServiceProvider extends BaseServiceProvider implements IAssignmentPermissionServiceProvider {

	/**
	 * Assigned only through setDAO, whose cast throws ClassCastException when the given GenericDAO
	 * is not a StudentAssignmentPermissionsDAO.
	 */
	StudentAssignmentPermissionsDAO dao;

	public AssignmentPermissionServiceProvider(GenericDAO dao) {
		super(dao);
	}

	protected GenericDAO dao() {
		return this.dao;
	}

	protected void setDAO(GenericDAO dao) {
		this.dao = (StudentAssignmentPermissionsDAO) dao;
	}

	public int deleteByUserId(long userId) throws ServiceProviderException {
		try {
			return this.dao.deleteByUserId(userId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
