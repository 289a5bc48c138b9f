/*
 * Puts into the tile context the gradebook assignments and external assignments a user may choose
 * from in the current class. Assignments from the class configuration are kept when their mode is
 * in GRADEBOOK_MODE_LIST, and null entries are logged and dropped. Students and users with an
 * unset role then see only the assignments they have a test record for, along with an empty
 * external list. Every other role sees all kept assignments and the class's external assignments.
 */
package com.tallezo.mapleta.gradebook.tiles;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gradebook.struts.app.Constants;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

public class PopulateAssignmentChooserList extends ControllerSupport {
    private final Log log = LogFactory.getLog(PopulateAssignmentChooserList.class);

    public void execute(ComponentContext tileContext,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        ServletContext servletContext)
                 throws Exception {
        Context cxt = Context.getContext(request.getSession(false));
        ClassDTO classDTO = cxt.getClassDTO();
        ClassConf cc = SystemConf.getClassConf(classDTO);
        List<Assignment> assignmentList = new ArrayList<Assignment>();
        //get direct assignments from class conf
        cc.getAssignments(assignmentList);
        List<Assignment> asgnList = new ArrayList<Assignment>();
        for (Assignment asgn: assignmentList) {
            // A null entry fails this test and is reported by the next check, so it never reaches
            // the view.
            if(asgn != null && Constants.GRADEBOOK_MODE_LIST.contains(asgn.getMode())){
                asgnList.add(asgn);
            }
            if(asgn == null){
                log.error(new StringBuilder("Can't find assignment in class ")
                        .append(cc.getClassName()).toString());
            }
        }
        // Roles are compared by ordinal, so only STUDENT and UNSET get the narrowed list; all
        // other roles take the else branch.
        if (cxt.getRole().getRoleOrdinal() == Role.RoleMapping.STUDENT.ordinal() || cxt.getRole().getRoleOrdinal() == Role.RoleMapping.UNSET.ordinal()) {
            //get all test records for the logged in user in this class
            List<TestRecordDTO> testRecordDTOs = ServiceFactory.testRecordService().findByUserAndClass(cxt.getUser().getId(), classDTO.getCid());
            List<Assignment> asgnWithGradesList = new ArrayList<Assignment>();
            for (Assignment asgn : asgnList) {
                //add only those assignments with test records
                for (TestRecordDTO testRecordDTO : testRecordDTOs) {
                    // Records are matched to an assignment through its content id, and break stops
                    // at the first match so an assignment with several records is added once.
                    // Example: kept assignments A, B and C with records for A twice and for C
                    // gives [A, C].
                    if (testRecordDTO.getAssignment().getId() == asgn.getAssignmentContentId()) {
                        asgnWithGradesList.add(asgn);
                        break;
                    }
                }
            }
            asgnList = asgnWithGradesList;
            // An empty list is stored rather than no attribute, so the view can read
            // "externalList" for every role.
            tileContext.putAttribute("externalList", new ArrayList<ExternalAssignmentDTO>());
        } else {
            //add external assignments for other roles
            List<ExternalAssignmentDTO> externalDTOList = ServiceFactory.externalAssignmentService().findByClass(classDTO.getCid());
            tileContext.putAttribute("externalList", externalDTOList);
        }
        tileContext.putAttribute("assignmentList",asgnList);
    }
}
