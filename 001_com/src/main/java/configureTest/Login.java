package configureTest;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.Redirect;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.session.Context;

import gateway.ClassConf;
import gateway.Gateway;

/**
 * Opens an instructor tool of a class for a caller that names the class and gives its
 * instructor's password: the fields <code>className</code>, <code>password</code> and
 * <code>actionID</code>, one of "Assignment Editor", "Edit question banks" and "System
 * Utilities". The class becomes the class of the user's session.
 */
public class Login extends Gateway {

    public void run() {
        String className = cgi.getProperty("className", "");
        String password = cgi.getProperty("password", "");
        ClassConf cc = SystemConf.getClassConf(className);
        if (cc == null) {
            die(MessageUtils.getMessage("ConfigureTest.Login.NoSuchClass", new Object[] {className}));
        }
        // a class whose instructor has no stored password is opened to nobody here
        String instructorPassword = cc.getInstructorPassword();
        if (instructorPassword == null || !instructorPassword.equals(password)) {
            die(MessageUtils.getMessage("ConfigureTest.Login.BadPassword"));
        }

        String action = cgi.getProperty("actionID", "");
        String path;
        if (action.equals("Assignment Editor")) {
            path = "contentmanager/AssignmentList.do?actionID=showAssignments";
        } else if (action.equals("Edit question banks")) {
            path = "qbeditor/SelectQuestions.do";
        } else if (action.equals("System Utilities")) {
            path = "systemadmin/SystemAdmin.do";
        } else {
            die(MessageUtils.getMessage("ConfigureTest.Login.UnknownAction", new Object[] {action}));
            return;
        }

        Context.getContext(getHttpServletRequest()).setCid(cc.getClassId());
        Redirect redirect = new Redirect();
        redirect.setLocation(getServerURL().toString() + path);
        redirect.setValue("cid", String.valueOf(cc.getClassId()));
        redirect.setTarget("_self");
        redirect.doForward(getHttpServletRequest(), getHttpServletResponse());
    }
}
