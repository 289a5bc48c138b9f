/*
 * Confirms a CSV grade import by saving the ExternalGradeTable an earlier request left in the
 * session under gradesTable. Three checks run in order: the attribute must be an
 * ExternalGradeTable, it must name no unregistered users, and it must hold no malformed lines. The
 * first check that fails adds one error and forwards to import.error before anything touches the
 * data store. Only a table that passes all three is saved, inside a transaction that a failed save
 * rolls back. A successful save removes the table from the session and forwards to success.
 */
package com.tallezo.mapleta.gbk.external.struts.action;

import com.tallezo.mapleta.gbk.external.exception.ImportException;
import com.tallezo.mapleta.gbk.struts.action.GradebookAction;
import com.tallezo.mapleta.gbk.view.gradeTable.ExternalGradeTable;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Confirms the import ParseCSV previewed: saves the external assignments and grades of the
 * ExternalGradeTable kept in the session, in one transaction. A file naming users who are not in
 * the class, or holding lines that could not be read, is refused as a whole.
 */
public class ImportCSV extends GradebookAction {
    private static Log log = LogFactory.getLog(ImportCSV.class);

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        ActionMessages msgs = new ActionMessages();
        // This is null when the session holds no table, and the instanceof check below rejects
        // null as well.
        Object table = request.getSession().getAttribute("gradesTable");
        if (!(table instanceof ExternalGradeTable)) {
            msgs.add("org.apache.struts.action.ERROR", new ActionMessage(ImportException.ERROR_CODE.FILE_ERROR.getMessageKey()));
            saveErrors(request, msgs);
            return mapping.findForward("import.error");
        }
        ExternalGradeTable gradesTable = (ExternalGradeTable) table;
        // Unregistered users are checked before malformed lines, so a file with both faults
        // reports only the invalid user error.
        if (!gradesTable.getUnregisteredUsers().isEmpty()) {
            msgs.add("org.apache.struts.action.ERROR", new ActionMessage(ImportException.ERROR_CODE.INVALID_USER.getMessageKey()));
            saveErrors(request, msgs);
            return mapping.findForward("import.error");
        }
        if (!gradesTable.getMalformedLines().isEmpty()) {
            msgs.add("org.apache.struts.action.ERROR", new ActionMessage("gbk.import.error.line"));
            saveErrors(request, msgs);
            return mapping.findForward("import.error");
        }

        // The transaction starts only after every check has passed, so none of the early returns
        // above leaves one open.
        ServiceFactory.beginTransaction();
        try {
            // save commits the transaction
            gradesTable.save();
        } catch (Exception e) {
            // This undoes whatever the failed save wrote but did not commit. On this path and
            // every failure path above, the table stays in the session.
            ServiceFactory.rollbackTransaction();
            log.error("An error occurred saving imported external grades", e);
            msgs.add("org.apache.struts.action.ERROR", new ActionMessage("gbk.error.process.msg"));
            saveErrors(request, msgs);
            return mapping.findForward("import.error");
        }
        // The table is removed only after a successful save, so confirming the same import a
        // second time fails the first check with the file error.
        request.getSession().removeAttribute("gradesTable");
        // The success message is stored under the global error key through saveErrors, the same
        // way the failures above are stored.
        msgs.add("org.apache.struts.action.ERROR", new ActionMessage("msg.external.import.success"));
        saveErrors(request, msgs);
        return mapping.findForward("success");
    }
}
