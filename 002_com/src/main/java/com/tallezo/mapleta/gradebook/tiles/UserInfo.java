/*
 * Fills a tile with the completed and active assignments of the user given in the request
 * attribute "user", within the session's current class, together with two flags for the view.
 * forceGrade is set for viewers whose role is at least PROCTOR. isActive tells whether the viewed
 * user, when it is not the viewer, has an active session.
 */
package com.tallezo.mapleta.gradebook.tiles;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.assignment.IAssignmentServiceProvider;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.ActiveSessions;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

/**
 * Tile that shows completed and active assignments for a student
 */
public class UserInfo extends ControllerSupport {
    public void execute(ComponentContext tileContext, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws Exception {
        IAssignmentServiceProvider assignmentService = ServiceFactory.assignmentService();
        Context cxt = Context.getContext(request.getSession(false));
        ClassDTO classDTO = cxt.getClassDTO();
        UserDTO userDTO = cxt.getUser();
        // The viewed user comes from the request, not the session, and must be present, since its
        // id is used right away.
        UserDTO user = (UserDTO)request.getAttribute("user");
        List<AssignmentDTO> completedAsgns = assignmentService.getCompletedAssignmentsForUserinClass(user.getId(),classDTO.getCid());
        List<AssignmentDTO> activeAsgns = assignmentService.getActiveAssignmentsForUserinClass(user.getId(),classDTO.getCid());
        tileContext.putAttribute("completedAsgns", completedAsgns);
        tileContext.putAttribute("activeAsgns", activeAsgns);
        boolean forceGrade = cxt.getRole().atLeast(Role.PROCTOR);
        tileContext.putAttribute("forceGrade",forceGrade);
        Context context = new Context(user, request);
        // Viewing one's own record always gives false; otherwise a new Context built for the
        // viewed user is what ActiveSessions checks.
        boolean isActive = !userDTO.equals(user) && ActiveSessions.isActive(context);
        tileContext.putAttribute("isActive",isActive);
    }
}
