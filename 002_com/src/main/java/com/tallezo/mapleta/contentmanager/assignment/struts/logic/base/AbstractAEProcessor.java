package com.tallezo.mapleta.contentmanager.assignment.struts.logic.base;

import com.tallezo.mapleta.contentmanager.assignment.struts.action.AssignmentEditAction;
import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm;
import com.tallezo.mapleta.utilities.struts.ActionUtils;

import gateway.Assignment;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * What the tabs of the assignment editor share: the messages of the request, and the assignment
 * and form copy the editor keeps in the session.
 */
public abstract class AbstractAEProcessor implements AEProcessor {

    private final ActionMessages msgs = new ActionMessages();

    public ActionMessages getActionMessages() {
        return msgs;
    }

    /**
     * Adds an error message from the bundle of the assignment pages.
     */
    protected void addError(String key, Object... values) {
        msgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(key, values));
    }

    /**
     * Adds an error message shown as it is, not looked up in a bundle.
     */
    protected void addLiteralError(String text) {
        msgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(text, false));
    }

    /**
     * The copy of the assignment the editor works on.
     */
    protected static Assignment getAssignment(HttpServletRequest request) {
        return (Assignment) ActionUtils.getSession(request)
                .getAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_ASSIGNMENT);
    }

    /**
     * The form copy that gathers the fields of every tab.
     */
    protected static AssignmentEditForm getSavedForm(HttpServletRequest request) {
        return (AssignmentEditForm) ActionUtils.getSession(request)
                .getAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_ACTION_FORM);
    }

    /**
     * True when the request moves on to another tab of the editor, rather than staying on the
     * tab it came from or leaving the editor.
     */
    protected static boolean isLeavingForTab(AssignmentEditForm theForm) {
        return theForm.getSelectedTab() != theForm.getFromTab()
            && theForm.getSelectedTab() != AssignmentEditAction.TAB_EXIT;
    }
}
