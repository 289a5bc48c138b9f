package com.tallezo.mapleta.contentmanager.assignment.struts.logic.base;

import com.tallezo.mapleta.contentmanager.assignment.struts.action.AssignmentListAction;
import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.MessageResources;

/**
 * The work of one tab of the assignment editor. process takes in what the tab submitted, and
 * prepare puts in the request what the tab shows. A tab is written against the forms with the
 * message bundle of the assignment pages (contentmanager.assignment); the editor calls the forms
 * without it, which look the bundle up in the request's module.
 */
public interface AEProcessor {

    /**
     * Puts in the request what the tab shows.
     */
    void prepare(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources);

    /**
     * Takes in what the tab submitted; problems go to getActionMessages.
     */
    void process(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources);

    /**
     * @return the messages process and prepare left, empty when all went well
     */
    ActionMessages getActionMessages();

    default void prepare(HttpServletRequest request, AssignmentEditForm theForm) {
        prepare(request, theForm, getResources(request));
    }

    default void process(HttpServletRequest request, AssignmentEditForm theForm) {
        process(request, theForm, getResources(request));
    }

    /**
     * The bundle of the assignment pages in the request's module, or the module's default
     * bundle when it has none.
     */
    static MessageResources getResources(HttpServletRequest request) {
        ModuleConfig module = (ModuleConfig) request.getAttribute(Globals.MODULE_KEY);
        String prefix = (module == null) ? "" : module.getPrefix();
        MessageResources resources = (MessageResources) request.getSession().getServletContext()
                .getAttribute(AssignmentListAction.MESSAGE_BUNDLE_KEY + prefix);
        if (resources == null) {
            resources = (MessageResources) request.getAttribute(Globals.MESSAGES_KEY);
        }
        return resources;
    }
}
