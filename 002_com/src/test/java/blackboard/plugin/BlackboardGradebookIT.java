/*
 * Checks that grades exported from a class reach the Blackboard course it is linked to. The test
 * points the web app's Blackboard settings at the shared plug-in server, records scores for two
 * students, and links the class to a fresh course id. It then opens the class through the
 * plug-in's signed link and exports the assignment's grades. Finally it checks the export message
 * and the grade lines the plug-in received. The settings are put back in the finally block even
 * when a check fails.
 */
package blackboard.plugin;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.tallezo.mapleta.gbk.GbkClass;
import com.tallezo.mapleta.ws.WebAppSettings;

import stubs.blackboard.PluginServer;

/**
 * Grades sent back to the Blackboard course (the stand-in plug-in) from a session opened
 * through the plug-in's signed link.
 */
public class BlackboardGradebookIT {

    @Test
    public void classGradesReachTheCourse() throws Exception {
        WebAppSettings settings = new WebAppSettings();
        // Reuses the one plug-in server of the test run, because the web app reads BB_SERVER only
        // once.
        PluginServer plugin = InstructorControlPanelIT.plugin();
        try {
            settings.set("BB_SERVER", "http://localhost:" + plugin.getPort());
            settings.set("BB_TO_EDU_PASSWORD", "bb-secret");
            GbkClass gbk = new GbkClass("bbGrades");
            gbk.record(gbk.student("Alpha", "Ann"), 8, 20);
            gbk.record(gbk.student("Beta", "Bob"), 5, 10);
            // A course id unique to this run keeps grade lines from earlier runs from matching the
            // checks below.
            String courseId = "BBG" + System.nanoTime();
            gbk.admin.post("classadmin/SaveClass.do", "classId", String.valueOf(gbk.cid), "className", gbk.name,
                    "courseId", courseId);
            String panel = gbk.admin.get("http://localhost:" + plugin.getPort()
                    + "/webapps/mapleta/instructor_control_panel.jsp?course_id=" + courseId);
            Matcher link = Pattern.compile("<a href=\"([^\"]*)\">Class homepage</a>").matcher(panel);
            assertTrue(panel, link.find());
            // The href is HTML-escaped, so &amp; must become & before the URL can be requested;
            // the page must carry the auto-submit script of the forwarding form.
            String page = gbk.admin.get(link.group(1).replace("&amp;", "&"));
            assertTrue(page, page.contains("document.forms[0].submit()"));
            // Resets the search panel, then selects this class's assignment, so the export covers
            // exactly the two recorded grades.
            gbk.admin.get("gbk/SearchGrades.do?reset.panel=true");
            gbk.admin.get("gbk/SearchGrades.do?assignmentSelection=" + gbk.assignmentId);
            page = gbk.admin.get("gbk/RefreshClassTable.do?export=cms");
            assertTrue(page, page.contains("<p id=\"exportResult\">Exported 2 grades.</p>"));
            String sent = String.join("\n", plugin.getGrades());
            assertTrue(sent, sent.contains("course=" + courseId + " login=" + gbk.uid("Alpha") + " \"Quiz\" score=8.0/10.0")
                    && sent.contains("course=" + courseId + " login=" + gbk.uid("Beta") + " \"Quiz\" score=5.0/10.0"));
        } finally {
            settings.restore();
        }
    }
}
