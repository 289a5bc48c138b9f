/*
 * A Struts dispatch action that soft-deletes or restores the classes whose IDs are checked in a
 * ClassSearchForm. It does this by flipping each class's deleted flag and persisting it, rather
 * than removing the record. The request's method parameter picks delete or restore, and with no
 * parameter, unspecified sends the user to the confirm page. Both handlers parse each selected ID,
 * load the class through the classes service, change the flag and save it via SystemConf, all
 * inside one ServiceFactory transaction. If any exception occurs, the transaction is rolled back
 * and the failure forward carries an error message.
 */
package com.tallezo.mapleta.classadmin.struts.action;

import com.tallezo.mapleta.classadmin.struts.actionform.ClassSearchForm;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.classes.IClassesServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.utilities.struts.ActionUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

/**
 * This event is used to take a list of classes to be deleted, and to restore them. They are not
 * deleted IMMEDIATELY.
 */
public class DeleteAndRestore extends DispatchAction
{
    private Log log = LogFactory.getLog(DeleteAndRestore.class);

    public ActionForward unspecified(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Struts calls this when the request names no dispatch method, so a bare request only
        // shows the confirmation page and changes nothing.
        return mapping.findForward("confirm");
    }

    public ActionForward delete(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
    {
        ClassSearchForm actionForm = (ClassSearchForm) form;

        String[] selectedClasses = actionForm.getSelectedItems();
        List<ClassDTO> oldClasses = new ArrayList<ClassDTO>();
        // A null or empty selection skips the transaction entirely and still reports success.
        if (selectedClasses == null || selectedClasses.length == 0)
        {
            // Nothing to do
            return mapping.findForward("success_delete");
        }
        else
        {
            // Set the class to be deleted so it is not viewable
            IClassesServiceProvider classService = ServiceFactory.classesService();
            // One transaction spans the whole loop, so if the third of five IDs fails, the changes
            // to the first two are rolled back with it.
            ServiceFactory.beginTransaction();
            try
            {
                for (String cid : selectedClasses)
                {
                    // A non-numeric ID throws NumberFormatException here, which the catch block
                    // below turns into a rollback and the failure forward.
                    int id = Integer.parseInt(cid);

                    ClassDTO classDTO = classService.findByID(id);
                    // Each loaded DTO is remembered before its flag changes, so the catch block
                    // can reverse exactly the objects touched so far.
                    oldClasses.add(classDTO);
                    classDTO.setDeleted(true);
                    SystemConf.persistClass(classDTO, false);

                    this.log.info("Deleting class with ID: " + classDTO.getCid());

                }
                ServiceFactory.commitTransaction();
                // This runs only after a successful commit and sets the request context's cid to
                // -1, so a failed delete leaves the cid as it was.
                ActionUtils.getContext(request).setCid(-1L);
            }
            catch (Exception ex)
            {
                ServiceFactory.rollbackTransaction();
                // The rollback covers the stored rows, and this loop puts the deleted flag back on
                // the DTO objects already changed so they agree with the rolled-back state.
                for (ClassDTO classDTO : oldClasses)
                {
                    classDTO.setDeleted(false);
                }
                this.log.error("Deletion of classes failed: " + ex);
                ActionMessages msgs = new ActionMessages();
                // The message is stored under the Struts global error key, so the failure page's
                // error tag shows the DeleteClass.error.msg resource text.
                msgs.add("org.apache.struts.action.ERROR", new ActionMessage("DeleteClass.error.msg"));
                this.saveErrors(request, msgs);
                return mapping.findForward("failure");
            }
        }

        return mapping.findForward("success_delete");
    }

    /*
     * These operations would undelete the selected classes.
     */
    public ActionForward restore(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
    {
        ClassSearchForm actionForm = (ClassSearchForm) form;

        String[] selectedClasses = actionForm.getSelectedItems();
        List<ClassDTO> oldClasses = new ArrayList<ClassDTO>();

        if (selectedClasses == null || selectedClasses.length == 0)
        {
            // Nothing to do
            return mapping.findForward("success_restore");
        }
        else
        {
            // Clear the deleted flag so the class is viewable again
            ServiceFactory.beginTransaction();
            try
            {
                // Unlike delete, the service is fetched inside the try block, so a failure in
                // obtaining it is also rolled back and reported.
                IClassesServiceProvider classService = ServiceFactory.classesService();
                for (String cid : selectedClasses)
                {
                    int id = Integer.parseInt(cid);

                    ClassDTO classDTO = classService.findByID(id);
                    oldClasses.add(classDTO);
                    classDTO.setDeleted(false);
                    SystemConf.persistClass(classDTO, false);

                    this.log.info("Restoring class with ID: " + classDTO.getCid());

                }
                // Restore commits without touching the request context's cid, unlike delete.
                ServiceFactory.commitTransaction();
            }
            catch (Exception ex)
            {
                // Reset the original state.
                ServiceFactory.rollbackTransaction();
                for (ClassDTO classDTO : oldClasses)
                {
                    // This mirrors the recovery in delete: DTOs already switched to not deleted
                    // are marked deleted again after the rollback.
                    classDTO.setDeleted(true);
                }
                this.log.error("Restoration of classes failed: " + ex);
                ActionMessages msgs = new ActionMessages();
                msgs.add("org.apache.struts.action.ERROR",
                        new ActionMessage("RestoreClass.error.msg"));
                this.saveErrors(request, msgs);
                return mapping.findForward("failure");
            }
        }
        return mapping.findForward("success_restore");
    }
}
