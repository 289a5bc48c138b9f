package com.tallezo.mapleta.classadmin.struts.action;

import com.tallezo.mapleta.classadmin.struts.actionform.ClassInfoForm;
import com.tallezo.mapleta.gateway.system.ClassRelationshipManager;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.classes.IClassesServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.roleprivileges.SystemPrivilege;
import com.tallezo.mapleta.session.Context;

import gateway.ClassConf;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.ActionRedirect;

public class SaveClass extends Action {

	private static final Log log = LogFactory.getLog(SaveClass.class);
	/**
	 * execute
	 * 
	 * This method persists the changes made to a class.
	 * The attributes for the class get's persisted to the database.
	 * 
	 * @param mapping ActionMapping
	 * @param form - ClassInfoForm
	 * @param request - HTTPServletRequest
	 * @param response - HTTPServletResponse
	 * @return - ActionForward
	 * @throws Exception - Exception
	 */
	public ActionForward execute(ActionMapping mapping, 
			                     ActionForm form,
			                     HttpServletRequest request, 
			                     HttpServletResponse response) throws Exception {
		// Authorization check
		if (Context.getContext(request).notAuthorized(SystemPrivilege.EDIT_CLASS)) {
			return mapping.findForward("authorizationError");
		}
		
		ClassInfoForm actionForm = (ClassInfoForm) form;
		
		boolean grantInstructor = false;
	    
	    boolean nameCollision = false;
		
		ClassDTO existingClassDTO = ClassRelationshipManager.getClassDTO(actionForm.getClassId());
		ClassDTO classDTO = null;

	    // check if the class name is already used by another class
	    IClassesServiceProvider classesService = ServiceFactory.classesService();
	    ClassDTO cDTO =  classesService.findClassByName(actionForm.getClassName());
	    if (cDTO != null && existingClassDTO == null){
			nameCollision = true;
	    } else if (cDTO != null && existingClassDTO != null) {
	    	if(!cDTO.equals(existingClassDTO)) {
	    		// if the cid of the new class equals to the cid of the existing class, 
	    		// we treat this as  just a update class case, 
	    		// two classes have the same name but not the same cid, so we treat this as a collision
	    		nameCollision = true;
	    	} else {
	    		// it's updating the same class
	    		classDTO = (ClassDTO) existingClassDTO.clone();
	    	}
	    } else if (existingClassDTO == null) { // add class case
			classDTO = new ClassDTO();
			classDTO.setCreationDate(new Date());
			if(actionForm.getParent().longValue() != -1) {
				ClassDTO parentClassDTO = 
					ClassRelationshipManager.getClassDTO(actionForm.getParent());
				classDTO.setParent(parentClassDTO);
		    }
		} else { // normal update case
			classDTO = (ClassDTO) existingClassDTO.clone();
		}
		
		if (nameCollision) {
			ActionMessages msgs = new ActionMessages();
			msgs.add("org.apache.struts.action.ERROR", new ActionMessage("SaveClass.error.duplicate_name.msg"));
			saveErrors(request, msgs);
			log.error("Class creation failed: A class with that name already exists - " + actionForm.getClassName());
			return mapping.findForward("failure");
		}

		classDTO.setCourseId(actionForm.getCourseId().trim());
		classDTO.setName(actionForm.getClassName().trim());
		classDTO.setShortName(actionForm.getClassShortName().trim());
		classDTO.setSchool(actionForm.getSchool().trim());
		classDTO.setDescription(actionForm.getDescription().trim());
		classDTO.setDescriptionUrl(actionForm.getDescriptionUrl().trim());
		classDTO.setDescriptionUrlText(actionForm.getDescriptionUrlText().trim());
		classDTO.setDescription(actionForm.getDescription().trim());
		classDTO.setDetailsHtml(actionForm.getDetailsHtml().trim());
		classDTO.setAssignmentDisplayMode(actionForm.getAssignmentDisplayMode());
		classDTO.setWeight(actionForm.getWeight());
		if(actionForm.isUpdateInstructor()) {
			UserDTO userDTO = null;
			userDTO = ServiceFactory.profileService().findProfileByUid(actionForm.getUid());
			classDTO.setInstructor(userDTO);
			grantInstructor = true;
		}
		classDTO.setFeatured(Boolean.valueOf(actionForm.isFeatured()));
		classDTO.setRegistrationLocked(Boolean.valueOf(actionForm.isRegistrationLocked()));
		classDTO.setAnonymousAccess(Boolean.valueOf(actionForm.isAnonymousAccess()));
		classDTO.setAllowDrop(Boolean.valueOf(actionForm.isAllowDrop()));
		classDTO.setDefaultRoleId(actionForm.getDefaultRoleId());

		classDTO.setVisible(true);
		try {
			SystemConf.persistClass(classDTO,grantInstructor);

			log.info("Creating new class with ID: " + classDTO.getCid());
			
			//populate the class id into the request context
			Context context = ((Context)request.getSession().getAttribute("context"));
			context.setCid(classDTO.getCid());
			
		}
		// Handle exceptions here and return with a failure code
		catch (ClassConf.AssignmentSaveException asx) {
			ActionMessages msgs = new ActionMessages();
			msgs.add("org.apache.struts.action.ERROR", new ActionMessage(
					"SaveClass.error.msg", classDTO.getName(), asx.getUserFriendlyMessage()));

			saveErrors(request, msgs);
			log.error("Class creation failed: " + asx.getUserFriendlyMessage());
			return mapping.findForward("failure");
		}
		
		if (Context.getContext(request).isLtiLaunch()) {
			ActionRedirect redirect = new ActionRedirect("ltimapping.do");
			redirect.addParameter("classId", String.valueOf(Context.getContext(request)
					.getCid()));
			return redirect;
		}
		
		// Set the success message
		
		ActionMessages msgs = new ActionMessages();
		msgs.add("org.apache.struts.action.ERROR", new ActionMessage("SaveClass.success.msg"));
		saveErrors(request, msgs);
		
		return mapping.findForward("success");
	}
}
