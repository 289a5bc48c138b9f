/*
 * Shared base for the gradebook Struts actions. It builds a query clause from the search form and
 * clears the session's cached grade and question tables before a new search. It also picks the
 * next page from a breadcrumb string kept in the session attribute "gbk.crumb", and streams a file
 * under the public HTML directory as a download. The refresh actions use the breadcrumb helpers to
 * choose where to forward and the download helper to send CSV exports.
 */
package com.tallezo.mapleta.gbk.struts.action;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gbk.clause.ClauseBean;
import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import java.io.File;
import java.io.FileInputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public abstract class GradebookAction extends Action {
    private static Log log = LogFactory.getLog(GradebookAction.class);

    /**
     * The context argument is not consulted; the clause comes from the search form alone.
     */
    protected ClauseBean buildClauseBean(ViewSearchForm searchForm, Context ctx) {
        return ClauseBean.buildClauseBean(searchForm);
    }

    protected void initialize(HttpServletRequest request, ViewSearchForm searchForm) {
        // The refresh actions read these tables back from the session, so removing them makes sure
        // no table from an earlier search is reused.
        request.getSession().removeAttribute("gradesTable");
        request.getSession().removeAttribute("questionTable");

        Context ctx = Context.getContext(request.getSession());

        // Users below proctor are pinned to their own uid, so their search can only cover their
        // own records.
        if (!ctx.getRole().atLeast(Role.PROCTOR)) {
            searchForm.setUid(ctx.getUser().getUid());
        }

        // A reset can come either from a request attribute set by server code or from a request
        // parameter, and either one restores the form defaults.
        if (request.getAttribute("reset.panel") != null) {
            searchForm.setDefault(request);
        }
        if (request.getParameter("reset.panel") != null) {
            searchForm.setDefault(request);
        }
    }

    protected ActionForward getActionForward(HttpServletRequest request, ActionMapping mapping) {
        // With no current entry, an existing crumb is returned unchanged, and "class" is used only
        // when there is no crumb yet.
        return this.getActionForward(request, mapping,null,"class",false);
    }

    /**
     * Fetch a forward from the gradebook breadcrumb kept in the session.
     */
    protected ActionForward getActionForward(HttpServletRequest request, ActionMapping mapping, String current, String def) {
        return this.getActionForward(request, mapping, current, def,false);
    }

    /**
     * Fetch a forward from the gradebook breadcrumb kept in the session,
     * truncating it at the current entry or resetting it to the default.
     */
    protected ActionForward getActionForward(HttpServletRequest request, ActionMapping mapping, String current, String def, boolean forceDefault) {
        // The whole crumb string is the forward name. For example, "classstudent" with current
        // "student" is cut at index 5 to "class" and then re-appended, giving "classstudent"; with
        // current "detail" it becomes "classstudentdetail".
        StringBuffer sb = (StringBuffer) request.getSession().getAttribute("gbk.crumb");
        if (sb == null || forceDefault) {
            sb = new StringBuffer(def);
        } else {
            if (current != null) {
                int index = sb.indexOf(current);
                if (index > -1) {
                    sb.delete(index, sb.length());
                }
                sb.append(current);
            }
        }
        // The crumb is stored back every time because a new buffer may have been created above.
        request.getSession().setAttribute("gbk.crumb", sb);

        // The mapping must define a forward named exactly like the concatenated crumb.
        return mapping.findForward(sb.toString());
    }

    protected void putFileIntoResponse(String path, HttpServletResponse response) {
        try {
            // The path is appended with no separator, so it must begin with one, for example
            // "/exports/a.csv".
            File actualFile = new File(SystemConf.PUBLIC_HTML.getAbsolutePath() + path);
            response.setContentType("application/octet-stream");
            response.setHeader("Content-Disposition", "attachment;filename="+actualFile.getName());

            FileInputStream in = new FileInputStream(actualFile);
            try {
                ServletOutputStream out = response.getOutputStream();

                int i;
                // Copies one byte at a time until read returns -1 at end of file.
                while ((i = in.read()) != -1) {
                    out.write(i);
                }
                out.close();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so the caller cannot tell whether the download
            // was sent.
            e.printStackTrace();
        }

    }
}
