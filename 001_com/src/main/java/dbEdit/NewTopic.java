package dbEdit;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.Topic;

import java.io.File;
import java.io.IOException;

import server.cgi.JavaCGI;

import skin.StdFrame;

/**
 * Adds a topic to the bank being edited: asks for its name (the field topicName) and appends an
 * empty topic of that name, then goes back to the question list. Without a bank in the session
 * an empty one is started.
 */
public class NewTopic extends DbEdit {

    static final File NEW_TOPIC = new File(DBEDIT, "newTopic.html");

    public static final String ACTION_CREATE = "create";

    public void run() {
        String action = cgi.getProperty("actionID", "");
        if (action.equals(ACTION_CREATE)) {
            String name = cgi.getProperty("topicName", "").trim();
            if (name.length() == 0) {
                popup(MessageUtils.getMessage("NewTopic.Error.NoName"));
                showForm();
            }
            if (theTest == null) {
                createNewTest();
            }
            Topic topic = new Topic(theTest);
            try {
                topic.init("topic", name);
            } catch (IOException e) {
                die(MessageUtils.getMessage("NewTopic.Error.Create") + e.getMessage());
            }
            theTest.getTopics().add(topic);
            theTest.setQBModified(true);
            getSession().setAttribute("question.bank", theTest);
            menu();
        } else if (action.equals("cancel")) {
            menu();
        } else {
            showForm();
        }
    }

    private void showForm() {
        fr = new StdFrame(this);
        fr.setModuleTitle(MessageUtils.getMessage("NewTopic.Title"));
        fr.setContent(NEW_TOPIC);
        fr.addButton("cancel", MessageUtils.getMessage("NewTopic.Button.Cancel"), "doAction('cancel')", "");
        fr.addButton(ACTION_CREATE, MessageUtils.getMessage("NewTopic.Button.Create"), "doAction('" + ACTION_CREATE + "')", "");
        fr.manage();
    }

    protected void menu() {
        JavaCGI.forward("/qbeditor/Questions.do", getHttpServletRequest(), getHttpServletResponse());
    }
}
