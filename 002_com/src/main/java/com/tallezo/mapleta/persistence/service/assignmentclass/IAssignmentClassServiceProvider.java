/*
 * Declares the assignment-class operations: lookups by class and assignment, by class, or by id;
 * total and per-class counts; and changes to a record's order and parent ids. Every method reports
 * failure as ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.assignmentclass;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;

import java.util.List;

public interface IAssignmentClassServiceProvider extends IBaseServiceProvider {

    AssignmentClassDTO findByClassAndAssignmentId(long aClassId, long aAssignmentId) throws ServiceProviderException;

    List<AssignmentClassDTO> findByClassId(long aAssignmentId) throws ServiceProviderException;

    AssignmentClassDTO findByID(long aid) throws ServiceProviderException;

    Integer getCount() throws ServiceProviderException;
    
    /**
     * Interface methods are implicitly public, so the modifier here changes nothing.
     */
    public void updateOrderId(Long aid, Long aOrderId) throws ServiceProviderException;

    void updateParentId(Long aid, Long aParentId) throws ServiceProviderException;

    Integer getCountByClassId(long aClassId) throws ServiceProviderException;

    /**
     * Takes the class id and the order id to move from.
     */
    void switchOrderIdUp(Long aClassId, Long aFromOrderId) throws ServiceProviderException;

    void switchOrderIdDown(Long aClassId, Long aFromOrderId) throws ServiceProviderException;
}
