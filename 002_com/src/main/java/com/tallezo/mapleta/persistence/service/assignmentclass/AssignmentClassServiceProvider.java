/*
 * Serves assignment-class records, which are looked up by class and assignment id and changed
 * through their order and parent ids, by passing each call to an AssignmentClassDAO. Each method
 * calls the DAO method of the same name with unchanged arguments and turns a DAOException into a
 * ServiceProviderException. Results, including counts and the effects of reordering, reach callers
 * exactly as the DAO produces them.
 */
package com.tallezo.mapleta.persistence.service.assignmentclass;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.AssignmentClassDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;

import java.util.List;

public class AssignmentClassServiceProvider extends BaseServiceProvider implements IAssignmentClassServiceProvider {
    
    /**
     * Typed DAO behind every method. It is set only in setDAO, where the given GenericDAO is cast,
     * so any other DAO type fails there with ClassCastException.
     */
    AssignmentClassDAO dao;

    public AssignmentClassServiceProvider(GenericDAO dao) {
        super(dao);
    }

    protected GenericDAO dao() {
        return dao;
    }

    protected void setDAO(GenericDAO dao) {
        this.dao = (AssignmentClassDAO)dao;
    }

    public AssignmentClassDTO findByClassAndAssignmentId(long aClassId, long aAssignmentId) throws ServiceProviderException {
        try {
            return dao.findByClassAndAssignmentId(aClassId, aAssignmentId);
        } catch (DAOException ex) {
            throw new ServiceProviderException(ex);
        }
    }

    /**
     * The argument is handed to the DAO's findByClassId as its lookup key, whatever its name says.
     */
    public List<AssignmentClassDTO> findByClassId(long aAssignmentId) throws ServiceProviderException {
        try {
            return dao.findByClassId(aAssignmentId);
        } catch (DAOException ex) {
            throw new ServiceProviderException(ex);
        }
    }

    public AssignmentClassDTO findByID(long aid) throws ServiceProviderException {
        try {
            return dao.findByID(aid);
        } catch (DAOException ex) {
            throw new ServiceProviderException(ex);
        }
    }

    public Integer getCount() throws ServiceProviderException {
        try {
            return dao.getCount();
        } catch (DAOException ex) {
            throw new ServiceProviderException(ex);
        }
    }

    /**
     * Ids arrive boxed and are passed on as they are, so a null reaches the DAO unchecked.
     */
    public void updateOrderId(Long aid, Long aOrderId) throws ServiceProviderException {
        try {
            dao.updateOrderId(aid, aOrderId);
        } catch (DAOException ex) {
            throw new ServiceProviderException(ex);
        }
    }

    public void updateParentId(Long aid, Long aParentId) throws ServiceProviderException {
        try {
            dao.updateParentId(aid, aParentId);
        } catch (DAOException ex) {
            throw new ServiceProviderException(ex);
        }
    }

    public Integer getCountByClassId(long aClassId) throws ServiceProviderException {
        try {
            return dao.getCountByClassId(aClassId);
        } catch (DAOException ex) {
            throw new ServiceProviderException(ex);
        }
    }

    /**
     * Reordering is done entirely by the DAO from the class id and the starting order id. This
     * layer adds no range check, so an order id already at the top or bottom is handled, or
     * rejected, by the DAO.
     */
    public void switchOrderIdUp(Long aClassId, Long aFromOrderId) throws ServiceProviderException {
        try {
            dao.switchOrderIdUp(aClassId, aFromOrderId);
        } catch (DAOException ex) {
            throw new ServiceProviderException(ex);
        }
    }

    public void switchOrderIdDown(Long aClassId, Long aFromOrderId) throws ServiceProviderException {
        try {
            dao.switchOrderIdDown(aClassId, aFromOrderId);
        } catch (DAOException ex) {
            throw new ServiceProviderException(ex);
        }
    }

}
