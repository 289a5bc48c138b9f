package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemGradeDTO;

import java.util.Date;
import java.util.List;

/**
 * Lookups and deletions of item grades; every method reports storage failures as DAOException.
 */
public interface AnswerSheetItemGradeDAO extends GenericDAO
{
	public int deleteByUserId(long userID) throws DAOException;

	/**
	 * 
	 * @param asiID
	 *            is <code>answer_sheet_item</code> table PK
	 * @throws DAOException
	 */
	public List<AnswerSheetItemGradeDTO> findByAnswerSheetItemId(long asiID) throws DAOException;

	
	/**
	 * Deletes the grades for an assignment in a class.
	 * 
	 * @return The rows affected
	 * @throws DAOException
	 */
	public int deleteByAssignmentInClass(long pid, long cid) throws DAOException;

	/**
	 * Takes only the assignment id, so unlike deleteByAssignmentInClass it is not limited to one
	 * class.
	 */
	public int deleteByAssignment(long id) throws DAOException;

	public Date getGradeDateByTestRecord(long trid) throws DAOException;
}
