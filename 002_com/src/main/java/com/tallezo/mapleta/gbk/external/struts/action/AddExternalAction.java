/*
 * Saves an external assignment, plus one score record for each listed user, for the class in the
 * session, all inside one service transaction. The assignment and each record are looked up by id
 * and reused only if they already belong to the current class; otherwise a new object is created,
 * so an id from another class never edits that class's data. The form's users, scores, record ids
 * and comments are parallel arrays read at the same index. On success the form is replaced with a
 * blank one and a success message is saved. On any exception the transaction is rolled back and an
 * error message is saved. Both paths forward to display.
 */
package com.tallezo.mapleta.gbk.external.struts.action;

import com.tallezo.mapleta.gbk.external.struts.actionform.AddExternalForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.externalassignment.IExternalAssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.externaltestrecord.IExternalTestRecordServiceProvider;
import com.tallezo.mapleta.persistence.service.profiles.IProfileServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.pm.dto.ExternalTestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;

import java.util.Date;
import java.util.Objects;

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

public class AddExternalAction extends Action {
    private static Log log = LogFactory.getLog(AddExternalAction.class);

    /**
     * Adds the external assignment, plus the external testrecords to the class. Numericly and totally
     * based on pre-existing user data.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        ActionMessages msgs = new ActionMessages();
        AddExternalForm aef = (AddExternalForm) form;

        // Uses the existing session without creating a new one.
        Context ctx = Context.getContext(request.getSession(false));

        // Get the class this external assignment will belong to
        ClassDTO classDTO = ctx.getClassDTO();

        if(log.isDebugEnabled()) {
            log.debug("Adding external assignment in class: " + classDTO.getName());
        }

        // Get save or cancel button post
        request.getParameter("add_external");

        // setup transaction
        ServiceFactory.beginTransaction();

        try {
            IExternalAssignmentServiceProvider asgnService = ServiceFactory.externalAssignmentService();
            IExternalTestRecordServiceProvider trService = ServiceFactory.externalTestRecordService();

            // Look up the external assignment, or create a new one
            ExternalAssignmentDTO asgn = asgnService.findByID(aef.getId());
            // A found assignment owned by another class, or by no class, is dropped, so a new
            // assignment is created instead of moving the old one.
            if(asgn != null && !inClass(asgn.getClassDTO(), classDTO)) {
                asgn = null;
            }
            if(asgn == null) {
                asgn = new ExternalAssignmentDTO();
                if(log.isDebugEnabled()) {
                    log.debug("Creating new external asgn: " + aef.getName());
                }
            } else {
                if(log.isDebugEnabled()) {
                    log.debug("Editing external asgn: " + aef.getName());
                }
            }

            // Fill in and save the external assignment
            asgn.setClassDTO(classDTO);
            asgn.setLastModified(new Date());
            asgn.setName(aef.getName());
            asgn.setTotalPoints(aef.getTotalPoints());
            // Weighting is reset to zero on every save, edits of an existing assignment included.
            asgn.setWeighting(0.0);
            // The assignment is saved before the loop so that each test record can point to it.
            asgnService.save(asgn);

            // Add a testrecord for every user in the form
            IProfileServiceProvider userDAO = ServiceFactory.profileService();
            // Users drive the loop. Scores, record ids and comments need at least as many entries,
            // since the same index reads all four arrays.
            for (int i=0; (aef.getUsers() != null && i < aef.getUsers().length); i++) {
                double score = 0.0;

                try {
                    // A score of "85" gives 85.0, while "" or "abc" throws; that user is skipped,
                    // and no record is created or changed for them.
                    score = Double.parseDouble(aef.getScores()[i]);
                } catch (Exception e) {
                    if(log.isWarnEnabled()) {
                        log.warn("Malformed or empty score value");
                    }

                    continue;
                }

                // Get the User and TestRecord objects
                UserDTO user = userDAO.findProfileById(aef.getUsers()[i]);
                Long trId = aef.getTrIds()[i];

                ExternalTestRecordDTO tr = trService.findByID(trId);
                // This is the same ownership check as for the assignment: a record outside the
                // current class is replaced with a new one.
                if(tr != null && !inClass(tr.getClassDTO(), classDTO)) {
                    tr = null;
                }
                if(tr == null) {
                    tr = new ExternalTestRecordDTO();
                    if(log.isDebugEnabled()) {
                        log.debug("Creating new external test record for user: " + user.getUid());
                    }
                } else {
                    if(log.isDebugEnabled()) {
                        log.debug("Editing external test record for user: " + user.getUid());
                    }
                }

                // Associate the needed info to the testrecord
                tr.setAddedBy(ctx.getUser());
                tr.setAssignment(asgn); // Attach the external asgn to the testrecord
                tr.setClassDTO(classDTO);
                tr.setDate(new Date());
                // The passing score comes once from the form, so every record in this save gets
                // the same value.
                tr.setPassingScore(aef.getPassingScore());
                tr.setComment(aef.getComments()[i]);
                tr.setScore(score);
                tr.setUser(user);

                // Save the testrecord
                trService.save(tr);
            }

            // Create a new AddExternalForm so the next one starts with
            // fresh data
            aef = new AddExternalForm();
            // Putting the fresh form under the form's attribute name makes the next display start
            // with empty fields.
            request.setAttribute("AddExternalForm", aef);

            msgs.add("org.apache.struts.action.ERROR", new ActionMessage("msg.external.save.success"));
            saveErrors(request, msgs);

            // The commit comes last, so a failure in any save, even a later user's record, rolls
            // back the assignment and every record together.
            ServiceFactory.commitTransaction();
        } catch (Exception e) {
            ServiceFactory.rollbackTransaction();
            String msg = String.format("An error saving External Assignment (classid: %d, asgnid: %d)", ctx.getCid(), aef.getId());
            log.error(msg, e);

            msgs.add("org.apache.struts.action.ERROR", new ActionMessage("gbk.error.search.msg"));
            saveErrors(request, msgs);
        }

        return mapping.findForward("display");
    }

    /**
     * True only when both classes are present and have equal cids. Objects.equals also treats two
     * null cids as equal.
     */
    private static boolean inClass(ClassDTO owner, ClassDTO classDTO) {
        return owner != null && classDTO != null && Objects.equals(owner.getCid(), classDTO.getCid());
    }
}
