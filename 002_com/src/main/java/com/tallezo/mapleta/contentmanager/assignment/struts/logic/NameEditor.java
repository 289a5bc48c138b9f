/*
 * Gives the page the kinds of assignment to choose from, and takes the name, content name and kind
 * into the edited assignment, plus points and weighting when the form came from the advanced tab.
 * The name is checked for emptiness and clashes only when the user is leaving for another tab, so
 * staying on the tab lets an empty name through. A bad number on the advanced tab is reported
 * after the name and kind are already stored.
 */
package com.tallezo.mapleta.contentmanager.assignment.struts.logic;

import com.tallezo.mapleta.contentmanager.assignment.struts.action.AssignmentEditAction;
import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.base.AbstractAEProcessor;
import com.tallezo.mapleta.utilities.struts.ActionUtils;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.LabelValueBean;
import org.apache.struts.util.MessageResources;

/**
 * The name tabs: the name and kind of the assignment and, on the advanced tab, its points and
 * weighting. Moving on to another tab needs a name that no other assignment of the class has.
 */
public class NameEditor extends AbstractAEProcessor {

    /**
     * The kinds of assignment to choose from, as label (description) and value (ordinal).
     */
    public static final String REQUEST_ATTRIBUTE_MODES = "assignmentModes";

    public void prepare(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources) {
        List<LabelValueBean> modes = new ArrayList<LabelValueBean>();
        for (Assignment.Mode mode : Assignment.Mode.values()) {
            // UNSET is never offered; the value sent back is the ordinal that process turns into a
            // kind with getByModeOrdinal.
            if (mode != Assignment.Mode.UNSET) {
                modes.add(new LabelValueBean(mode.getModeDescription(), String.valueOf(mode.getModeOrdinal())));
            }
        }
        request.setAttribute(REQUEST_ATTRIBUTE_MODES, modes);
    }

    public void process(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources) {
        Assignment assignment = getAssignment(request);
        // A null name counts as empty, and the trim means "  Quiz 1 " is checked and stored as
        // "Quiz 1".
        String name = (theForm.getName() == null) ? "" : theForm.getName().trim();

        if (isLeavingForTab(theForm)) {
            if (name.length() == 0) {
                addError("msg.AssignmentEditorName.NoName");
                return;
            }
            ClassConf classConf = ActionUtils.getClassConf(request);
            Assignment other = classConf.getAssignmentByName(name);
            // Finding the edited assignment itself by name is no clash, since the class ids are
            // compared; only another assignment with the same name is refused.
            if (other != null && other.getAssignmentClassId() != assignment.getAssignmentClassId()) {
                addError("msg.AssignmentEditorName.DuplicateName", name);
                return;
            }
        }

        assignment.setName(name);
        // Inherited content belongs to the parent class, whose name for it stays.
        if (!assignment.isInherited()) {
            assignment.setContentName(name);
        }
        assignment.setMode(Assignment.Mode.getByModeOrdinal(theForm.getMode()));

        if (theForm.getFromTab() == AssignmentEditAction.TAB_CHOOSE_NAME_ADVANCED) {
            try {
                Double total = LogicUtils.parseDouble(theForm.getTotal());
                Double weighting = LogicUtils.parseDouble(theForm.getWeighting());
                // A negative value is sent to the same catch as unparsable text, so "-5" and "abc"
                // give the same error, while a blank field gives null.
                if ((total != null && total.doubleValue() < 0) || (weighting != null && weighting.doubleValue() < 0)) {
                    throw new NumberFormatException();
                }
                // The total is stored even when null (a blank field), while a null weighting
                // leaves the old weighting in place.
                assignment.setTotal(total);
                if (weighting != null) {
                    assignment.setWeighting(weighting.doubleValue());
                }
            } catch (NumberFormatException e) {
                addError("msg.AssignmentEditorName.BadNumber");
            }
        }
    }
}
