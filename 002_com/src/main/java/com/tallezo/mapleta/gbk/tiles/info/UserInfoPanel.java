/*
 * Prepares the user information panel for a gradebook tile. It resolves the form and the selected
 * user, and copies the user's profile into a UserInfo. It then counts that user's completed,
 * active, reviewed and passed assignments through the gradebook service, reusing one clause whose
 * activity is switched between calls. Finally it puts the counts and a forceGrade flag into the
 * component context for the tile to render. Lookup errors are stored under the Struts error key
 * and logged instead of thrown.
 */
package com.tallezo.mapleta.gbk.tiles.info;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gbk.Constants;
import com.tallezo.mapleta.gbk.clause.ClauseBean;
import com.tallezo.mapleta.gbk.persistence.service.IGbkServiceProvider;
import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.gbk.view.infoPanel.UserInfo;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.profiles.IProfileServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.ActiveSessions;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

public class UserInfoPanel extends ControllerSupport {
    protected static Log log = LogFactory.getLog(UserInfoPanel.class);
    
    public void execute(ComponentContext componentContext, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws Exception {
        // If no form is in the session, a default one is built so that the clause can still be
        // created.
        ViewSearchForm searchForm = (ViewSearchForm) request.getSession().getAttribute("viewSearchForm");

        if (searchForm == null) {
            searchForm = new ViewSearchForm();
            searchForm.setDefault(request);
        }

        ClauseBean clauseBean = ClauseBean.buildClauseBean(searchForm);
        // Passing false means no new session is created here.
        Context cxt = Context.getContext(request.getSession(false));
        ClassDTO classDTO = cxt.getClassDTO();
        ClassConf cc = SystemConf.getClassConf(classDTO);
        UserDTO userDTO = cxt.getUser();
        // A user supplied by the enclosing tile takes precedence, and the profile lookup runs only
        // when none is given.
        UserDTO user = (UserDTO) componentContext.getAttribute("selectedUser");


        if (user == null) {
	        String u = null;
	        try {
	
	        	// Lookup order is the "uid" request parameter, then the form's userId, then the
	        	// form's uid, and the first profile found wins.
	        	u = request.getParameter("uid");
	        	
		        IProfileServiceProvider profiles = ServiceFactory.profileService();
		        user = profiles.findProfileByUid(u);
	
		        if (user == null) {
		            user = profiles.findProfileByUid(searchForm.getUserId());
		        }
		        
		        if (user == null) {
		        	user = profiles.findProfileByUid(searchForm.getUid());
		        }
	
		        // The chosen user goes into the request attributes, not into the component
		        // context.
		        request.setAttribute("selectedUser", user);
	        
	        } catch (Exception e) {
    			ActionMessages msgs = new ActionMessages();
    			msgs.add("org.apache.struts.action.ERROR", new ActionMessage("gbk.error.process.msg"));
    			request.setAttribute("org.apache.struts.action.ERROR", msgs);
    			String msg = String.format("An error fetching user %s (classid:%d)", u, cxt.getCid());
    			log.error(msg, e);
	        }
        }

        UserInfo userInfo = new UserInfo();

        try {
        	
            // Copies the profile's matching bean properties into the panel's UserInfo.
            BeanUtils.copyProperties(userInfo, user);
            IGbkServiceProvider gbk = ServiceFactory.gbkService();
            ServiceFactory.externalTestRecordService();
            List<gateway.Assignment> assignments = new ArrayList<gateway.Assignment>();
            List<Long> asgnList = new ArrayList<Long>();

            // Only non-null assignments whose mode is in GRADEBOOK_MODE_LIST contribute their ids.
            for (gateway.Assignment asgn : cc.getAssignments(assignments)) {
                if (asgn != null) {
                    if (Constants.GRADEBOOK_MODE_LIST.contains(asgn.getMode())) {
               	
                        asgnList.add(asgn.getAssignmentDTO().getId());
                    } 

                }
            }
            
            // Every external assignment of the class is included, with no mode filter.
            List<ExternalAssignmentDTO> externalDTOList = ServiceFactory.externalAssignmentService().findByClass(classDTO.getCid());
            List<Long> externalList = new ArrayList<Long>();
            for(ExternalAssignmentDTO dto : externalDTOList){
            	externalList.add(dto.getId());
            }

            clauseBean.setAssignmentids(asgnList.toArray(new Long[0]));
            clauseBean.setExternalIds(externalList.toArray(new Long[0]));
            // The uid comes from the copied UserInfo, so it is the selected user and not the
            // viewer.
            clauseBean.setUid(userInfo.getUid());
            // The completed count adds the INACTIVE counts for both values of the last argument;
            // for example, 3 and 2 give 5.
            clauseBean.setActivity(ClauseBean.INACTIVE);
            int completed = gbk.getStudentAssignmentCount(clauseBean, null, false);
            completed += gbk.getStudentAssignmentCount(clauseBean, null, true);
            
            userInfo.setCompleted(completed);
            // The active and reviewed counts each use only the false variant of the last argument.
            clauseBean.setActivity(ClauseBean.ACTIVE);
            userInfo.setActive(gbk.getStudentAssignmentCount(clauseBean, null, false));
            clauseBean.setActivity(ClauseBean.REVIEW);
            userInfo.setReviewed(gbk.getStudentAssignmentCount(clauseBean, null, false));
            // Activity is set back to INACTIVE because REVIEW was left on the clause; the passed
            // count then adds both variants with true as the second argument.
            clauseBean.setActivity(ClauseBean.INACTIVE);
            int passed = gbk.getStudentAssignmentCount(clauseBean, true, false);
            passed += gbk.getStudentAssignmentCount(clauseBean, true, true);
            
            userInfo.setPassed(passed);

            componentContext.putAttribute("userInfo", userInfo);
            // forceGrade ends true only for an instructor-level viewer when the selected user is
            // not active. For example, an instructor viewing a student with a live session gets
            // false, while viewing a student with none gets true.
            boolean forceGrade = cxt.getRole().atLeast(Role.PROCTOR);

            Context context = new Context(user, request);
            // isActive is false whenever viewers look at their own record, so the session check is
            // skipped in that case.
            boolean isActive = !userDTO.equals(user) && ActiveSessions.isActive(context);

            forceGrade = forceGrade && !isActive;
            forceGrade = forceGrade && cxt.getRole().atLeast(Role.INSTRUCTOR);

            componentContext.putAttribute("forceGrade", forceGrade);
        } catch (Exception e) {
			// If this fails, userInfo and forceGrade may not reach the component context, and the
			// tile gets only the error messages.
			ActionMessages msgs = new ActionMessages();
			msgs.add("org.apache.struts.action.ERROR", new ActionMessage("gbk.error.process.msg"));
			request.setAttribute("org.apache.struts.action.ERROR", msgs);
			String msg = String.format("An error fetching user data (userid:%s, classid:%d)", userInfo.getUid(), cxt.getCid());
			log.error(msg, e);
        }
    }

}
