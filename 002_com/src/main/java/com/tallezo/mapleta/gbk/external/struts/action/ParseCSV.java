/*
 * Parses an uploaded grade file into an external grade table so it can be previewed before import.
 * The form picks tab-delimited or default CSV parsing and says whether existing external records
 * are kept. The resulting table is stored in the session as gradesTable, and the form is reset but
 * keeps the table's file. Success forwards to the import preview; any failure forwards to
 * import.error with a saved error message.
 */
package com.tallezo.mapleta.gbk.external.struts.action;

import com.tallezo.mapleta.gbk.external.exception.ImportException;
import com.tallezo.mapleta.gbk.struts.action.GradebookAction;
import com.tallezo.mapleta.gbk.view.gradeTable.ExternalGradeTable;
import com.tallezo.mapleta.rosteradmin.struts.actionform.RosterUploadActionForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.csv.CSVStrategy;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class ParseCSV extends GradebookAction {

    private static Log log = LogFactory.getLog(ParseCSV.class);

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {


        RosterUploadActionForm rosterForm = (RosterUploadActionForm)form;
        CSVStrategy strategy;
        // Any strategy value other than 1, for example 0 or 2, falls back to the default CSV
        // strategy.
        switch (rosterForm.getStrategy()) {
            // 1 selects tab-delimited input
            case 1:
                strategy = CSVStrategy.TDF_STRATEGY;
                break;
            default:
                strategy = CSVStrategy.DEFAULT_STRATEGY;
                break;
        }
        // 1 means existing external records are kept
        boolean override = true;
        // Override stays true for 0 or any value other than 1.
        if (rosterForm.getExistingExternal() == 1) {
            override = false;
        }

        try {
            ExternalGradeTable gradesTable = ExternalGradeTable.getExternalGradeTable(request, rosterForm.getFile(),
                    strategy, override, rosterForm.getUniqueIdentifier());
            // The table is stored in the session rather than the request, so it outlasts this
            // request.
            request.getSession().setAttribute("gradesTable", gradesTable);
            rosterForm.reset(mapping, request);
            // The file is set after the reset, so the reset cannot clear it.
            rosterForm.setFile(gradesTable.getCsvFile());
        } catch (Exception e) {
            // An import refusal is shown with its own message; any other parse failure as the
            // empty-file message. The exception itself is logged.
            ActionMessages msgs = new ActionMessages();
            msgs.add("org.apache.struts.action.ERROR", new ActionMessage(e instanceof ImportException
                    ? ((ImportException) e).getMessageKey() : "RosterAdmin.file.error.empty"));
            saveErrors(request, msgs);
            log.error("An invalid roster file was specified.", e);
            return mapping.findForward("import.error");
        }
        return this.getActionForward(request, mapping, "import.preview", "import.preview", true);
    }
}
