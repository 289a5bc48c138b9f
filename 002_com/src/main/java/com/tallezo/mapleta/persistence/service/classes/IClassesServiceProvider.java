/*
 * Declares the operations a class-record service offers: saving a class definition with optional
 * instructor role handling, saving a bare class DTO, and lookups by id, UUID, name, directory
 * name, course id, instructor, subject, tree position and search criteria. Every method reports
 * data-layer failure as ServiceProviderException, and the two persistClassDefinition forms also
 * declare ClassConf.AssignmentSaveException.
 */
package com.tallezo.mapleta.persistence.service.classes;

import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.misc.CountDateDTO;

import gateway.ClassConf;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface IClassesServiceProvider {

	/**
	 * role becomes the external role of the instructor grant; null is accepted, and it is what the
	 * two-argument form passes.
	 */
	public void persistClassDefinition(ClassConf cc, boolean grantInstructor, String role) throws ServiceProviderException, ClassConf.AssignmentSaveException;

	public void persistClassDefinition(ClassConf cc, boolean grantInstructor) throws ServiceProviderException, ClassConf.AssignmentSaveException;

	public List<ClassDTO> findAll() throws ServiceProviderException;

	public void persistClassDTO(ClassDTO classDTO) throws ServiceProviderException;

	/**
	 * The two search forms differ only in how the date filter is given: a single date with a type
	 * code, or start and end maps.
	 */
	public List<ClassDTO> classSearch(Map<String, Object> exact, Map<String, String> anywhere, Date date, int dateType, List<Long> instructorIDs) throws ServiceProviderException;

	public List<ClassDTO> classSearch(Map<String, Object> exact, Map<String, String> anywhere, Map<String, String> start, Map<String, String> end, List<Long> instructorIDs) throws ServiceProviderException;

	public List<ClassDTO> findActive() throws ServiceProviderException;

	public List<ClassDTO> findAllClasses() throws ServiceProviderException;

	public ClassDTO findByDirName(String dirName) throws ServiceProviderException;

	public ClassDTO findByID(long id) throws ServiceProviderException;
	
	public ClassDTO findByIdAndInstructorId(long id, long instructorId) throws ServiceProviderException;
	
	/**
	 * Takes boxed ids as an array and returns a list, where findByID takes one primitive id and
	 * returns a single DTO.
	 */
	public List<ClassDTO> findByIDs(Long[] ids) throws ServiceProviderException;

	public ClassDTO findClassByName(String name) throws ServiceProviderException;

	public List<ClassDTO> findClassesByInstructorId(long id) throws ServiceProviderException;

	public List<ClassDTO> findDeleted() throws ServiceProviderException;

	public List<ClassDTO> findFeatured() throws ServiceProviderException;

	public List<ClassDTO> findSelfRegister(String query) throws ServiceProviderException;

	public List<ClassDTO> findAllAuthors() throws ServiceProviderException;
	
	public List<ClassDTO> findRoots() throws ServiceProviderException;
	
	public List<ClassDTO> findChildren(Long rootId) throws ServiceProviderException;
	
	public List<ClassDTO> loadActive() throws ServiceProviderException;
	
	public List<ClassDTO> loadAll() throws ServiceProviderException;
	
	public ClassDTO findActiveByName(String name) throws ServiceProviderException;
	
	/**
	 * Course-id lookups return one class each: this one among active classes, findAllByCourseId
	 * across all of them.
	 */
	public ClassDTO findActiveByCourseId(String courseId) throws ServiceProviderException;
	
	public List<ClassDTO> findActiveByInstructorId(long id) throws ServiceProviderException;

	/**
	 * The active classes where the user holds the given role.
	 */
	public List<ClassDTO> findActiveByInstructorId(long id, long roleId) throws ServiceProviderException;

	public ClassDTO findAllByCourseId(String courseId) throws ServiceProviderException;
	
	/**
	 * Returns a count together with a latest date in one CountDateDTO.
	 */
	public CountDateDTO countAndMaxDate()  throws ServiceProviderException;
	
	public boolean hasChildren(long classId) throws ServiceProviderException;

	public List<ClassDTO> findBySubject(UUID subjectUid) throws ServiceProviderException;
	
	/**
	 * Stores a UUID against a numeric class id; findByUid reads it back.
	 */
	public void saveUid(long id, UUID uid) throws ServiceProviderException;

	public ClassDTO findByUid(UUID uid) throws ServiceProviderException;

}
