/*
 * Decides whether the single-class gradebook view shows and enables its grade-export control, and
 * carries out an export when the request asks for one. The checkExport override first sets the
 * GradeExportVisible and GradeExportEnabled request attributes, then reads the export parameter. A
 * value of "csv" builds a file from the grade table and streams it into the response. A value of
 * "cms" pushes grades to a Blackboard or Vista gradebook, or else to the outbound web service, and
 * stores the resulting message under GradeExportResult. The method returns true only after the CSV
 * download has been written; every other path, failures included, returns false.
 */
package com.tallezo.mapleta.gbk.classgrades.struts.action;

import blackboard.plugin.Gradebook;
import blackboard.plugin.datatransfer.GradeList;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.bbvista.VistaGradebook;
import com.tallezo.mapleta.gbk.struts.action.RefreshTable;
import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.gbk.view.gradeTable.GradeTable;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.SessionManager;
import com.tallezo.mapleta.ws.WSProperties;
import com.tallezo.mapleta.ws.outbound.element.GradeBookElement;
import com.tallezo.mapleta.ws.outbound.factory.OutboundServiceFactory;
import com.tallezo.mapleta.ws.outbound.response.OutboundStatusResponse;

import gateway.ClassConf;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class RefreshClassTable extends RefreshTable {
    /**
     * Request attribute key for the message a "cms" export produces: the gradebook reply, the
     * outbound status text or a localized notice.
     */
    private static final String GRADE_EXPORT_RESULT = "GradeExportResult";
    private static Log log = LogFactory.getLog(RefreshClassTable.class);

    @Override
    protected boolean checkExport(HttpServletRequest request, GradeTable gradesTable, ViewSearchForm viewSearchForm,
            HttpServletResponse response) {
        Context ctx = Context.getContext(request.getSession());
        Long[] classSelection = viewSearchForm.getClassSelection();
        // Export is offered only when exactly one class is selected; with two or more, neither
        // export flag is set.
        boolean singleClassSelected = (classSelection.length == 1);

        // the only selected class must be the current class
        if (singleClassSelected) {
            // A single selection must also match the class held in the session context.
            singleClassSelected = (classSelection[0]) == ctx.getCid();
        }
        // show the export control for Bb, Vista or web-service grade pushes
        if (singleClassSelected && (SessionManager.isBBSession(request) || SessionManager
                .isVistaSession(request.getSession()) || WSProperties.pushGradeListAllowed())) {
            request.setAttribute("GradeExportVisible", true);
            // The control is shown but disabled unless the form's active value is exactly 1.
            if (viewSearchForm.getActive() == 1) {
                request.setAttribute("GradeExportEnabled", true);
            } else {
                request.setAttribute("GradeExportEnabled", false);
            }
        }

        try {

            String export = request.getParameter("export");
            if (export != null && export.equals("csv")) {
                // This path ignores the visibility checks above. Any request with export=csv
                // builds the file, keeps its name as csvFile and streams it.
                String file = gradesTable.exportToCSV(request, viewSearchForm);

                request.setAttribute("csvFile", file);
                // do the download
                this.putFileIntoResponse(file, response);
                // True signals that the response already carries the download.
                return true;
            }
            if (export != null && export.equals("cms")) {
                String responseString;
                // Blackboard and Vista sessions take precedence; the web-service push is tried
                // only when neither applies.
                if (SessionManager.isBBSession(request)
                        || (SessionManager.isVistaSession(request.getSession()))) {
                    GradeList gradeList = gradesTable.exportToBlackBoard(viewSearchForm, ClassConf
                            .getClassConf(ctx.getClassDTO()));
                    responseString = "";
                    // An empty grade list is never submitted; the no-grades message is shown
                    // instead.
                    if (gradeList.size() > 0) {
                        if (SessionManager.isBBSession(request)) {
                            responseString = Gradebook.submitGradeView(ctx.getClassConf(), gradeList);
                        } else if (SessionManager.isVistaSession(request.getSession())) {
                            responseString = VistaGradebook.submitGradeView(ctx.getClassConf(), gradeList);
                        }
                    } else {
                        responseString = MessageUtils.getMessage("Gradebook.ThereAreNoGradesToExport");
                    }
                    request.setAttribute(GRADE_EXPORT_RESULT, responseString);
                } else if (WSProperties.pushGradeListAllowed()) {
                    Map<Long, GradeBookElement> gradeMap = gradesTable.exportToWS(viewSearchForm, ctx.getClassConf());
                    responseString = "";
                    if (!gradeMap.isEmpty()) {
                        OutboundStatusResponse outboundResponse = null;
                        try {
                            outboundResponse = OutboundServiceFactory.service().pushGrades(ctx.getClassConf(), gradeMap);
                            responseString = outboundResponse.getStatus().getMessage();
                        } catch (Exception e) {
                            responseString = MessageUtils
                                    .getMessage("PopulateTableDisplay.ExportServiceIsNotConfiguredProperly");
                        }
                    } else {
                        responseString = MessageUtils.getMessage("Gradebook.ThereAreNoGradesToExport");
                    }

                    request.setAttribute(GRADE_EXPORT_RESULT, responseString);
                }
            }
        } catch (Exception e) {
            // Errors while building or sending an export are saved as a generic processing message
            // and logged, and the method still returns false.
            ActionMessages msgs = new ActionMessages();
            msgs.add("org.apache.struts.action.ERROR", new ActionMessage("gbk.error.process.msg"));
            saveErrors(request, msgs);
            log.error("An unknown error occurred: ", e);
        }
        return false;
    }

}
