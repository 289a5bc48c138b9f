/*
 * Streams the question bank held in the session to the browser as a download: run picks a file
 * name from the last path segment of the request's TA.resource attribute, sets the content type
 * and attachment header, then writes the bank with saveTo; menu forwards to the question list.
 */
package dbEdit;

import com.tallezo.mapleta.application.MessageUtils;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import server.cgi.JavaCGI;

/**
 * Exports the bank being edited as a ".qu" file, offered for download under the name the path
 * ends in (such as dbEdit.Save/testbank.qu).
 */
public class Save extends DbEdit {

    public void run() {
        if (theTest == null) {
            die(MessageUtils.getMessage("Upload.Error.LocatingQuestionBank"));
        }
        String name = "testbank.qu";
        String resource = (String) getHttpServletRequest().getAttribute("TA.resource");
        if (resource != null) {
            // With no slash lastIndexOf gives -1, so the whole resource is taken;
            // "dbEdit.Save/my-bank.qu" gives "my-bank.qu", while a segment lacking ".qu" or
            // holding spaces keeps "testbank.qu".
            String last = resource.substring(resource.lastIndexOf('/') + 1);
            if (last.endsWith(".qu") && last.matches("[\\w.-]+")) {
                name = last;
            }
        }
        HttpServletResponse response = getHttpServletResponse();
        // The headers are set before the output stream is first written.
        response.setContentType("text/x-edu15-questionbank");
        response.setHeader("Content-Disposition", "attachment; filename=" + name);
        try {
            OutputStream out = response.getOutputStream();
            theTest.saveTo(out, null);
            out.flush();
        } catch (IOException e) {
            log.error("Could not export question bank " + theTest.getTestbankName(), e);
            die(MessageUtils.getMessage("Save.Error.Export") + e.getMessage());
        }
        die();
    }

    protected void menu() {
        JavaCGI.forward("/qbeditor/Questions.do", getHttpServletRequest(), getHttpServletResponse());
    }
}
