package com.tallezo.mapleta.contentmanager.assignment.struts.logic;

import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.base.AbstractAEProcessor;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.MessageResources;

/**
 * Leaving the editor: nothing is shown and nothing is taken in; the editor drops its session
 * state and goes to the exit forward.
 */
public class ExitEditor extends AbstractAEProcessor {

    public void prepare(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources) {
    }

    public void process(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources) {
    }
}
