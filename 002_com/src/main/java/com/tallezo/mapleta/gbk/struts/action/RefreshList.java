/*
 * Refreshes the session's grade list after the view form changes. It applies the requested row
 * count, re-initialises the list, and then either streams a CSV export as a download or forwards
 * back through the breadcrumb. Users below proctor are sent to the "student" breadcrumb entry,
 * while others keep their current crumb.
 */
package com.tallezo.mapleta.gbk.struts.action;

import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.gbk.view.gradeTable.GradeList;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class RefreshList extends GradebookAction {
    private static Log log = LogFactory.getLog(RefreshList.class);

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        ViewSearchForm viewSearchForm = (ViewSearchForm) form;
        Context ctx = Context.getContext(request.getSession());
        // The list must already be in the session under "gradesTable", because it is used
        // directly.
        GradeList gradesTable = (GradeList) request.getSession().getAttribute("gradesTable");

        if (viewSearchForm.getNumberOfRows() != gradesTable.getNumberOfRows()) {
            gradesTable.setNumberOfRows(viewSearchForm.getNumberOfRows());
        }

        // Re-initialisation runs before any export, so the CSV reflects the new row count.
        gradesTable.initialize();


        try {
            String export = request.getParameter("export");
            // Only the exact value "csv" triggers an export; any other value falls through to a
            // normal page forward.
            if (export != null && export.equals("csv")) {
                String file = gradesTable.exportToCSV(request, viewSearchForm);
                request.setAttribute("csvFile", file);
                putFileIntoResponse(file, response);
                // Returning null tells Struts the response has already been written and that no
                // forward should follow.
                return null;
            }
        } catch (Exception e) {
			// A failed export is recorded under the process error key and the action continues to
			// the normal forward, so the page can show the error.
			ActionMessages msgs = new ActionMessages();
			msgs.add("org.apache.struts.action.ERROR", new ActionMessage("gbk.error.process.msg"));
			saveErrors(request, msgs);
			log.error("An unknown error occurred: ", e);
        }

        
        if (!ctx.getRole().atLeast(Role.PROCTOR)) {
			// Passing "student" as both current and default cuts any crumb back to "student", or
			// starts one there if none exists.
			return this.getActionForward(request, mapping, "student", "student");
		}
        
        return this.getActionForward(request, mapping);
    }
}
