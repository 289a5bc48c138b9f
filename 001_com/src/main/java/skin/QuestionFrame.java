package skin;

import com.tallezo.mapleta.application.MessageUtils;

import server.cgi.JavaCGI;

/**
 * The page of a handler a student works in (taking or grading an assignment): a standard page
 * whose menu buttons are switched on and off by the message key of their label. The action of a
 * menu button is the last part of its key, so "MenuItem.actions.assignment.viewgrade" runs
 * doAction('viewgrade').
 */
public class QuestionFrame extends StdFrame {

    public QuestionFrame(JavaCGI handler) {
        super(handler);
    }

    /**
     * @param handlerClassName the class name of the handler the form posts to
     */
    public void setAction(String handlerClassName) {
        this.action = handlerClassName;
    }

    /**
     * Shows or hides a menu button.
     * 
     * @param key the message key of the button's label
     * @param active true to show the button
     */
    public void setActiveButton(String key, boolean active) {
        String name = key.substring(key.lastIndexOf('.') + 1);
        if (active) {
            addButton(name, MessageUtils.getMessage(key), "doAction('" + name + "')", "");
        } else {
            removeButton(name);
        }
    }
}
