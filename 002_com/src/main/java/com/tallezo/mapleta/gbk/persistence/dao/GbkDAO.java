package com.tallezo.mapleta.gbk.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.gbk.clause.ClauseBean;
import com.tallezo.mapleta.persistence.dao.GenericDAO;

import java.util.List;

/**
 * Report queries of the gradebook. Each row is an Object[] whose column layout the implementation
 * sets; the int argument of the per-row queries picks the order of the attempts (2 and 5 newest
 * first, 3 and 6 oldest first, any other value best score first).
 */
public interface GbkDAO extends GenericDAO
{
    public List<Object[]> getExternalGrades(ClauseBean clauseBean) throws DAOException;

    public List<Object[]> getUsersInClass(ClauseBean clauseBean) throws DAOException;

    public List<Object[]> getClassGrades(ClauseBean clauseBean, int resultType) throws DAOException;

    public List<Object[]> getAverageClassGrades(ClauseBean clauseBean) throws DAOException;

    public List<Object[]> getAssignmentGrades(ClauseBean clauseBean, int resultType) throws DAOException;

    public List<Object[]> getAverageAssignmentGrades(ClauseBean clauseBean) throws DAOException;

    public List<Object[]> getQGroupGrades(ClauseBean clauseBean, int resultType) throws DAOException;

    public List<Object[]> getAverageQGroupGrades(ClauseBean clauseBean) throws DAOException;

    public List<Object[]> getStudentGrades(ClauseBean clauseBean, int resultType) throws DAOException;

    public List<Object[]> getAverageStudentGrades(ClauseBean clauseBean) throws DAOException;

    public List<Object[]> getQuestionDetails(ClauseBean clauseBean, int resultType) throws DAOException;

    public List<Object[]> getStudentReport(ClauseBean clauseBean) throws DAOException;

    public List<Object[]> getBestStudentReport(ClauseBean clauseBean) throws DAOException;

    /**
     * Counts the records of the students in the clause, internal or external ones; passed true
     * counts only the records whose score reached the passing score, false only the others.
     */
    public Integer getStudentAssignmentCount(ClauseBean clauseBean, Boolean passed, boolean external)
            throws DAOException;

    /**
     * The sort string is appended to the ORDER BY clause as it is.
     */
    public List<Object[]> getQuestionStatistics(ClauseBean clauseBean, String sort) throws DAOException;

    public List<Object[]> getQuestionStatisticResponses(ClauseBean clauseBean, String sort)
            throws DAOException;
}
