/*
 * Builds the confirmation page for restoring deleted classes, sorting each selected class into a
 * restorable list or a blocked list. A single class id in the request replaces the form's
 * selection; otherwise the ids already selected on the form are used. Both lists go into request
 * attributes and the form is put in "restore" mode before forwarding to the confirmation view.
 */
package com.tallezo.mapleta.classadmin.struts.action;

import com.tallezo.mapleta.classadmin.struts.actionform.ClassSearchForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.classes.IClassesServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.session.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class ConfirmClassesToRestore extends ListClasses
{
    public ActionForward unspecified(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // The default dispatch goes straight to the restore confirmation, so a request with no
        // method name behaves the same.
        return confirm_restore(mapping,form,request,response);
    }

    public ActionForward confirm_restore(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        IClassesServiceProvider classService = ServiceFactory.classesService();
        Context.getContext( request.getSession() );
        ClassSearchForm searchForm = (ClassSearchForm) form;

        // A direct link supplies one "classid"; it is checked before it replaces the form's
        // selection.
        if (request.getParameter("classid") != null)
        {
            try
            {
                Long cid = Long.valueOf(request.getParameter("classid"));
                if (classService.findByID(cid) == null)
                {
                    // A missing class is routed to the same error path as a non-numeric id.
                    throw new Exception();
                }
            }
            catch (Exception e)
            {
                ActionMessages msgs = new ActionMessages();
                msgs.add("org.apache.struts.action.ERROR", new ActionMessage("invalid.lookup.msg"));
                saveErrors(request, msgs);
                // Both a bad number and an unknown id end here, with an error message and no
                // confirmation page.
                return mapping.findForward("systemHome");
            }
            String[] classes = { request.getParameter("classid") };
            searchForm.setSelectedItems(classes);
        }

        // With no selection there is nothing to confirm, so the user goes back to the input page.
        if (searchForm.getSelectedItems() == null)
        {
            return mapping.getInputForward();
        }

        List<ClassDTO> classDTOs = new LinkedList<ClassDTO>();
        List<ClassDTO> noRestore = new LinkedList<ClassDTO>();
        List<Long> items = new ArrayList<Long>();

        for (String s : searchForm.getSelectedItems())
        {
            // Every selected entry must parse as a long; a non-numeric entry throws out of this
            // loop.
            items.add(Long.valueOf(s));
        }

        // A class whose parent is deleted can only be restored if that parent is selected as well.
        for (Long id : items)
        {
            ClassDTO classDTO = classService.findByID(id);
            if (classDTO == null)
            {
                // Ids that no longer resolve to a class are left out of both lists.
                continue;
            }
            boolean allowRestore = true;

            ClassDTO parentDTO = classDTO.getParent();

            // For example, if child 7 has deleted parent 3 and only 7 is selected, 7 goes to
            // noRestore; if 3 is also selected, 7 is restorable.
            if ((parentDTO != null) && (parentDTO.isDeleted()) && (!items.contains(parentDTO.getCid())))
            {
                allowRestore = false;
            }
            if (allowRestore)
            {
                classDTOs.add(classDTO);
            }
            else
            {
                noRestore.add(classDTO);
            }
        }

        // The mode and both lists must be set together because the confirmation view reads all of
        // them.
        searchForm.setMode("restore");
        request.setAttribute("classList", classDTOs);
        request.setAttribute("noRestore", noRestore);
        return mapping.findForward("list_confirm_restore");
    }
}
