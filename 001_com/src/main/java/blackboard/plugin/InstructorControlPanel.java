/*
 * Handles the control-panel entry of a Blackboard plugin: doAction turns a short actionID code
 * into a full action name and runs Login, or else redirects to the class homepage. getCrumb builds
 * breadcrumb trails as rows of name and link, chosen by role. doAction relies on the inherited
 * cgi, cc and run members.
 */
package blackboard.plugin;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.gateway.Redirect;
import com.tallezo.mapleta.session.Role;

import configureTest.Login;

import edu15.Properties;

import java.io.File;

public class InstructorControlPanel extends BlackboardService {

	String getReEntryCode() {
		return "instr_cp";
	}

	private static final File MAIN = new File(HOME,"instructorControlPanel.html");

	/**
	 * Returns breadcrumb names and links for the given role: an array of
	 * [4][2] for instructors and administrators, [2][2] otherwise.
	 */
	public synchronized static String[][] getCrumb(Role ctx, String course_id,
			String className) {
		// A null class name becomes an empty crumb label rather than failing.
		String cName = className != null ? className.toUpperCase() : "";

		String[][] crumb;

		// Instructors get courses, course, control panel and the plugin's instructor menu;
		// administrators get the admin main page, plugin management, plugin configuration and the
		// plugin's admin menu; every other role gets only the first two instructor crumbs.
		if (ctx == Role.INSTRUCTOR) {
			crumb = new String[4][2];
			crumb[0][0] = MessageUtils.getMessage("InstructorControlPanel.Courses");
			crumb[0][1] = Properties.BB_SERVER + "/bin/common/courses.pl";

			crumb[1][0] = cName;
			crumb[1][1] = Properties.BB_SERVER + "/bin/common/course.pl?course_id="
					+ course_id;

			crumb[2][0] = MessageUtils.getMessage("InstructorControlPanel.ControlPanel");
			crumb[2][1] = Properties.BB_SERVER
					+ "/bin/common/control_panel.pl?course_id=" + course_id;

			// The two messages are joined with no separator, so any spacing has to come from the
			// message text.
			crumb[3][0] = MessageUtils.getMessage("BBConstants.MapleTA") +
			              MessageUtils.getMessage("BBConstants.InstructorMainMenu");
			crumb[3][1] = AbstractLogin.BB_PLUGIN_URI +
			                      "/instructor_control_panel.jsp?course_id=" +
			                      course_id;

		} else if (ctx == Role.ADMINISTRATOR) {
			crumb = new String[4][2];
			crumb[0][0] = MessageUtils.getMessage("InstructorControlPanel.Courses");
			crumb[0][1] = Properties.BB_SERVER + "/bin/admin/admin_main.pl";

			crumb[1][0] = MessageUtils.getMessage("InstructorControlPanel.ManageSystemExtensions");
			crumb[1][1] = Properties.BB_SERVER
					+ "/webapps/blackboard/admin/manage_plugins.jsp";

			crumb[2][0] = MessageUtils.getMessage("InstructorControlPanel.ConfigureMapleTAPlugin");
			crumb[2][1] = AbstractLogin.BB_PLUGIN_URI +
			                      "/admin/config.jsp?course_id=" +
			                     course_id;

			crumb[3][0] = MessageUtils.getMessage("BBConstants.MapleTA") +
			              MessageUtils.getMessage("BBConstants.AdminMainMenu");
			crumb[3][1] = AbstractLogin.BB_PLUGIN_URI +
			                      "/admin/controlPanel.jsp";

		} else {
			crumb = new String[2][2];
			crumb[0][0] = MessageUtils.getMessage("InstructorControlPanel.Courses");
			crumb[0][1] = Properties.BB_SERVER + "/bin/common/courses.pl";

			crumb[1][0] = cName;
			crumb[1][1] = Properties.BB_SERVER + "/bin/common/course.pl?course_id="
					+ course_id;
		}
		return crumb;
	}

	void doAction() {
		// The class name and instructor password go into cgi before dispatch so that Login
		// receives them with the rewritten actionID.
		cgi.put("className", cc.getClassName());
		cgi.put("password", cc.getInstructorPassword());
		String action = cgi.getProperty("actionID", "");
		// The codes ae, qbe and sys are replaced by full action names, gbk does nothing, and any
		// other value, including the empty default, falls through to display.
		if (action.equals("ae")) {
			cgi.put("actionID","Assignment Editor");
			run(Login.class);
		} else if (action.equals("qbe")) {
			cgi.put("actionID", "Edit question banks");
			run(Login.class);
		} else if (action.equals("gbk")) {
			// the gradebook action does nothing here
		} else if (action.equals("sys")) {
			cgi.put("actionID", "System Utilities");
			run(Login.class);
		} else
			display();
	}

	private void display() {
		Long cid = getContext().getCid();		
		String  url =
			GatewayService.getServerURL().toString() + "modules/ClassHomepage.do";
		Redirect redirect = new Redirect();
        // The cid is set on the redirect, which forwards in the same window to ClassHomepage.do
        // and carries along the current request's parameter map.
        redirect.setValue("cid",cid.toString());			
		redirect.setLocation(url);
		redirect.setTarget("_self");
		redirect.setParameterMap(this.getHttpServletRequest().getParameterMap());
		redirect.doForward(this.getHttpServletRequest(), this.getHttpServletResponse());
	}
}
