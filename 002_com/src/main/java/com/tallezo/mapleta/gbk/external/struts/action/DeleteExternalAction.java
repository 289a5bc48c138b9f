package com.tallezo.mapleta.gbk.external.struts.action;

import com.tallezo.mapleta.gbk.external.struts.actionform.AddExternalForm;
import com.tallezo.mapleta.gbk.persistence.dto.SnapshotGroupExternalMapDTO;
import com.tallezo.mapleta.gbk.persistence.service.ISnapshotGroupExternalMapServiceProvider;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.externalassignment.IExternalAssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.externaltestrecord.IExternalTestRecordServiceProvider;
import com.tallezo.mapleta.persistence.service.gradebook.IGradeBookServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.pm.dto.ExternalTestRecordDTO;
import com.tallezo.mapleta.session.Context;

import java.util.ArrayList;
import java.util.List;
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

/**
 * Deletes an external assignment and its test records. It refuses when a report group still maps
 * to the assignment.
 */
public class DeleteExternalAction extends Action {
    private static Log log = LogFactory.getLog(DeleteExternalAction.class);

    /**
     * Deletes the external assignment, plus its external testrecords, from the class, unless a report
     * group still uses it.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        ActionMessages msgs = new ActionMessages();
        AddExternalForm aef = (AddExternalForm) form;

        // Get the class this external assignment belongs to
        Context ctx = Context.getContext(request.getSession(false));
        ClassDTO classDTO = ctx.getClassDTO();

        if(log.isInfoEnabled()) {
            log.info("Deleting external assignment in class: " + classDTO.getName());
        }

        IExternalAssignmentServiceProvider asgnService = ServiceFactory.externalAssignmentService();
        IExternalTestRecordServiceProvider trService = ServiceFactory.externalTestRecordService();
        ISnapshotGroupExternalMapServiceProvider externalProvider = ServiceFactory.snapshotGroupExternalMapService();

        // Get the external assignment
        ExternalAssignmentDTO asgn = null;
        // A lookup failure is only printed. asgn stays null and is handled as not found below.
        try {
            asgn = asgnService.findByID(aef.getId());
        }
        catch (ServiceProviderException e1) {
            e1.printStackTrace();
        }
        // An assignment owned by another class is treated as not found, so the form id cannot
        // delete it.
        if(asgn != null && !inClass(asgn.getClassDTO(), classDTO)) {
            asgn = null;
        }
        if(asgn == null) {
            if(log.isErrorEnabled()) {
                log.error("Cannot find external testrecord with name \"" + aef.getName() + "\" in class " + classDTO.getName());
            }

            msgs.add("org.apache.struts.action.ERROR", new ActionMessage("AddExternalForm.delete.error.msg"));
            saveErrors(request, msgs);

            return mapping.findForward("failure");
        }

        // Make sure it is not being used in any report group; otherwise don't allow the delete
        List<ExternalTestRecordDTO> records = new ArrayList<>();
        try {
            // The finder takes an array of ids. A single-element array checks just this
            // assignment.
            Long ids[] = {asgn.getId()};
            List<SnapshotGroupExternalMapDTO> groups = externalProvider.findByExternalIds(ids);
            // Any mapping blocks the delete. The check runs before the transaction begins, so
            // there is nothing to roll back.
            if(!groups.isEmpty()) {
                msgs.add("org.apache.struts.action.ERROR", new ActionMessage("AddExternalForm.delete.reportgroup.msg"));
                saveErrors(request, msgs);

                return mapping.findForward("failure");
            }

            // Checks out OK...so proceed
            records = trService.getRecordsByAssignment(asgn.getId(), classDTO.getCid());
        } catch (ServiceProviderException e1) {
            e1.printStackTrace();
        }

        // Begin transactions
        ServiceFactory.beginTransaction();
        try {
            // Delete testrecords
            IGradeBookServiceProvider gbkServiceProvider = ServiceFactory.gradeBookService();
            // Test records are removed before the assignment they reference. Both deletes share
            // one transaction.
            gbkServiceProvider.deleteExternalTestRecords(records);

            // Delete external assignment
            gbkServiceProvider.deleteExternalAssignment(asgn);

            // Create a new AddExternalForm so the next one starts with
            // fresh data
            aef = new AddExternalForm();
            request.setAttribute("AddExternalForm", aef);

            // Set message and commit transactions
            msgs.add("org.apache.struts.action.ERROR", new ActionMessage("msg.external.delete.success"));
            saveErrors(request, msgs);

            // The success message is added before commit, but the success forward is only reached
            // when commit does not throw.
            ServiceFactory.commitTransaction();

            // The deletion is logged only after a successful commit.
            if(log.isInfoEnabled()) {
                log.info("External Assignment \"" + asgn.getName() + "\" and all testrecords were deleted.");
            }
        } catch (Exception e) {
            ServiceFactory.rollbackTransaction();
            if(log.isErrorEnabled()) {
                log.error("An error occured while deleting the external assignment \"" + aef.getName() + "\" in class " + classDTO.getName());
                log.error(e);
            }

            // Send back error
            msgs.add("org.apache.struts.action.ERROR", new ActionMessage("AddExternalForm.delete.error.msg"));
            saveErrors(request, msgs);

            return mapping.findForward("failure");
        }


        return mapping.findForward("success");
    }

    private static boolean inClass(ClassDTO owner, ClassDTO classDTO) {
        return owner != null && classDTO != null && Objects.equals(owner.getCid(), classDTO.getCid());
    }
}
