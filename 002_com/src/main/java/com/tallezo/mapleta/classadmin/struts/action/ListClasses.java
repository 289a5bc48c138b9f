/*
 * Handles the class-list request for the delete and restore screens. It first requires a session
 * context that holds the class-deletion privilege, then fetches either the deleted or the active
 * classes from the classes service and filters them by the form's name text. The result goes to
 * the page as the request attribute "classList", and the form's mode picks the forward, so both
 * screens share this one action.
 */
package com.tallezo.mapleta.classadmin.struts.action;

import com.tallezo.mapleta.classadmin.struts.actionform.ClassSearchForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.classes.IClassesServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.roleprivileges.SystemPrivilege;
import com.tallezo.mapleta.session.Context;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Lists the classes to choose from on the delete and restore screens: in mode "restore" the
 * deleted classes, otherwise the classes in use. A name in the form keeps only the classes whose
 * name holds it (case ignored).
 */
public class ListClasses extends DispatchAction
{
    /**
     * DispatchAction calls unspecified when the request names no method to dispatch to, and it is
     * the only handler shown here.
     */
    public ActionForward unspecified(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        Context context = Context.getContext(request);
        // A missing context counts the same as a missing privilege, and both return before any
        // service is called; the restore list also needs DELETE_CLASS.
        if (context == null || context.notAuthorized(SystemPrivilege.DELETE_CLASS))
        {
            return mapping.findForward("authorizationError");
        }

        ClassSearchForm searchForm = (ClassSearchForm) form;
        IClassesServiceProvider classService = ServiceFactory.classesService();

        // Only the exact text "restore" selects the deleted classes; null, "delete" or "Restore"
        // all list the active ones and go to "list_delete".
        boolean restore = "restore".equals(searchForm.getMode());
        List<ClassDTO> found = restore ? classService.findDeleted() : classService.findActive();

        // The filter is trimmed and lowercased once, before the loop; a null or blank name gives
        // "", which keeps every class. For example, "  Calc " becomes "calc" and matches
        // "Precalculus".
        String name = searchForm.getName() == null ? "" : searchForm.getName().trim().toLowerCase();
        List<ClassDTO> classList = new ArrayList<ClassDTO>();
        for (ClassDTO classDTO : found)
        {
            // A class whose name is null is kept when there is no filter text, but dropped as soon
            // as one is given.
            if (name.length() == 0 || (classDTO.getName() != null && classDTO.getName().toLowerCase().contains(name)))
            {
                classList.add(classDTO);
            }
        }

        request.setAttribute("classList", classList);
        return mapping.findForward(restore ? "list_restore" : "list_delete");
    }
}
