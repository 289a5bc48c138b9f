/*
 * Exposes class records to the rest of the program by forwarding each call to a ClassDAO and
 * turning any DAOException into a ServiceProviderException, so callers handle one checked
 * exception type. The DAO sits in a field typed as ClassDAO that setDAO fills by casting, and
 * every method below reads that field. Only persistClassDefinition does more than forward: it
 * pairs a save through the DAO with instructor role changes made through the user-roles service
 * that ServiceFactory supplies. A few write paths and findAll log the error before rethrowing; the
 * rest rethrow without logging.
 */
package com.tallezo.mapleta.persistence.service.classes;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.ClassDAO;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.userrolesinclasses.IUserRolesInClassesServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;
import com.tallezo.mapleta.pm.dto.misc.CountDateDTO;
import com.tallezo.mapleta.session.Role;

import gateway.ClassConf;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ClassesServiceProvider extends BaseServiceProvider implements IClassesServiceProvider {

	/**
	 * Typed view of the DAO that every method uses; it stays null until setDAO runs, and any call
	 * made before then fails with a NullPointerException.
	 */
	private ClassDAO dao;

	/**
	 * The DAO is handed to the base class; this class itself reads it only through the field that
	 * setDAO assigns.
	 */
	public ClassesServiceProvider(GenericDAO dao) {
		super(dao);
	}

	/**
	 * Hands the base class the same ClassDAO instance that the methods below use.
	 */
	protected GenericDAO dao() {
		return dao;
	}

	/**
	 * A DAO that is not a ClassDAO fails here with a ClassCastException, not later at its first
	 * query.
	 */
	protected void setDAO(GenericDAO dao) {
		this.dao = (ClassDAO) dao;
	}

	/**
	 * Same as the three-argument form, with a null external role.
	 */
	public void persistClassDefinition(ClassConf cc, boolean grantInstructor) throws ServiceProviderException, ClassConf.AssignmentSaveException {
		persistClassDefinition(cc, grantInstructor, null);
	}

	/**
	 * Saves the class held by cc and, when grantInstructor is true, makes the DTO's instructor the
	 * class's instructor and drops a different previous one. Anything thrown other than
	 * DAOException, including errors from the roles service, reaches the caller unwrapped.
	 */
	public void persistClassDefinition(ClassConf cc, boolean grantInstructor, String external_role) throws ServiceProviderException, ClassConf.AssignmentSaveException {

		// first, retrieve the DTO
		ClassDTO cdto = cc.getClassDTO();

		try {
			// we deal with the class itself first, which means we need the
			// cid
			long classId = cdto.getCid();
			// The current instructor assignment is read before the save, using the id the DTO
			// holds at that moment, so the previous instructor is still known after the new one is
			// granted.
			IUserRolesInClassesServiceProvider service = ServiceFactory.userRolesInClassesService();
			UserRolesInClassesDTO userRolesDTO = service.findInstructor(classId);

			// save our class
			dao.save(cdto);

			// The id is read again after the save so the role changes below use the id the DTO
			// carries once stored.
			classId = cdto.getCid();
			if(grantInstructor) {
				// Unboxing below needs a non-null instructor id whenever grantInstructor is true.
				Long instructorId = cdto.getInstructorId();
				service.addProfilesToClass(new Long[]{instructorId}, classId, Role.INSTRUCTOR, external_role, true);
				// Example: previous instructor user 5 and DTO instructor 7 means user 7 is added
				// as INSTRUCTOR, then user 5 is removed from the class. If both are 5, nothing is
				// removed, so the grant just made is kept; with no previous instructor only the
				// add happens.
				if((userRolesDTO != null) && (userRolesDTO.getUserId() != instructorId.longValue())) {
					service.removeProfileFromClass(userRolesDTO.getUserId(), classId);
				}
			}
			
		} catch (DAOException e) {
			// Logged here, then wrapped so callers see only ServiceProviderException.
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Returns the same list as findAllClasses; this variant logs the DAO error before wrapping it.
	 */
	public List<ClassDTO> findAll() throws ServiceProviderException {
		List<ClassDTO> resultList = null;
		try {
			resultList = dao.findAllClasses();
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
		return resultList;
	}

	/**
	 * Saves the DTO alone, without the instructor role handling that persistClassDefinition adds.
	 */
	public void persistClassDTO(ClassDTO classDTO) throws ServiceProviderException {
		try {
			dao.save(classDTO);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * The date filter comes as one date plus a dateType code that the DAO interprets; every
	 * argument is forwarded unchanged.
	 */
	public List<ClassDTO> classSearch(Map<String, Object> exact, Map<String, String> anywhere, Date date, int dateType, List<Long> instructorIDs) throws ServiceProviderException {
		try {
			return dao.classSearch(exact, anywhere, date, dateType, instructorIDs);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Range variant: start and end bounds arrive as string maps and are passed on untouched.
	 */
	@Override
	public List<ClassDTO> classSearch(Map<String, Object> exact, Map<String, String> anywhere, Map<String, String> start, Map<String, String> end, List<Long> instructorIDs) throws ServiceProviderException {
		try {
			return dao.classSearch(exact, anywhere, start, end, instructorIDs);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<ClassDTO> findActive() throws ServiceProviderException {
		try {
			return dao.findActive();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<ClassDTO> findAllClasses() throws ServiceProviderException {
		try {
			return dao.findAllClasses();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public ClassDTO findByDirName(String dirName) throws ServiceProviderException {
		try {
			return dao.findByDirName(dirName);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public ClassDTO findByID(long id) throws ServiceProviderException {
		try {
			return dao.findByID(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	/**
	 * Looks up by the UUID that saveUid stores against a class id.
	 */
	public ClassDTO findByUid(UUID uid) throws ServiceProviderException {
		try {
			return dao.findByUid(uid);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * Batch lookup; the id array goes to the DAO as given.
	 */
	public List<ClassDTO> findByIDs(Long[] ids) throws ServiceProviderException {
		try {
			return dao.findByIDs(ids);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}

	}

	public ClassDTO findClassByName(String name) throws ServiceProviderException {
		try {
			return dao.findClassByName(name);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}

	}

	public List<ClassDTO> findClassesByInstructorId(long id) throws ServiceProviderException {
		try {
			return dao.findClassesByInstructorId(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<ClassDTO> findDeleted() throws ServiceProviderException {
		try {
			return dao.findDeleted();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<ClassDTO> findFeatured() throws ServiceProviderException {
		try {
			return dao.findFeatured();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<ClassDTO> findSelfRegister(String query) throws ServiceProviderException {
		try {
			return dao.findSelfRegister(query);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<ClassDTO> findAllAuthors() throws ServiceProviderException {
		try {
			return dao.findAllAuthors();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	/**
	 * findRoots and findChildren together let callers walk the class tree from its top down;
	 * hasChildren answers the same question without loading the list.
	 */
	public List<ClassDTO> findChildren(Long rootId) throws ServiceProviderException {
		try {
			return dao.findChildren(rootId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	public List<ClassDTO> findRoots() throws ServiceProviderException {
		try {
			return dao.findRoots();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	@Override
	public List<ClassDTO> findBySubject(UUID subjectUid) throws ServiceProviderException {
		try {
			return dao.findBySubject(subjectUid);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public List<ClassDTO> loadActive() throws ServiceProviderException {
		try {
			return dao.loadActive();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public List<ClassDTO> loadAll() throws ServiceProviderException {
		try {
			return dao.loadAll();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public ClassDTO findActiveByName(String name) throws ServiceProviderException {
		try {
			return dao.findActiveByName(name);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}	
	}

	@Override
	public CountDateDTO countAndMaxDate() throws ServiceProviderException {
		try {
			return dao.countAndMaxDate();
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	@Override
	public boolean hasChildren(long classId) throws ServiceProviderException {
		try {
			return dao.hasChildren(classId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	/**
	 * A write path, so like the other saves it logs the error before wrapping it.
	 */
	@Override
	public void saveUid(long id, UUID uid) throws ServiceProviderException {
		try {
			dao.saveUid(id, uid);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public ClassDTO findActiveByCourseId(String courseId)
			throws ServiceProviderException {
		try {
			return dao.findActiveByCourseId(courseId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public ClassDTO findAllByCourseId(String courseId)
			throws ServiceProviderException {
		try {
			return dao.findAllByCourseId(courseId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public List<ClassDTO> findActiveByInstructorId(long id) throws ServiceProviderException {
		try {
			return dao.findActiveByInstructorId(id);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}

	@Override
	public List<ClassDTO> findActiveByInstructorId(long id, long roleId) throws ServiceProviderException {
		try {
			return dao.findActiveByInstructorId(id, roleId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	/**
	 * Lookup that matches on both the class id and the instructor id in one DAO call.
	 */
	@Override
	public ClassDTO findByIdAndInstructorId(long id, long instructorId) throws ServiceProviderException {
		try {
			return dao.findByIdAndInstructorId(id, instructorId);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
}
