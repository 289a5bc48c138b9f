/*
 * getProcessor maps an editor tab number to a newly built processor with a switch. Several tabs
 * share one processor class: the three question tabs get a QuestionEditor, and both name tabs and
 * any unlisted number get a NameEditor. The class holds no state and is used only through its
 * static method.
 */
package com.tallezo.mapleta.contentmanager.assignment.struts.logic.base;

import com.tallezo.mapleta.contentmanager.assignment.struts.action.AssignmentEditAction;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.AdvancedPolicyEditor;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.ExitEditor;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.FeedbackPolicyEditor;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.GradeFeedbackPolicyEditor;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.MasteryPolicyEditor;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.NameEditor;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.PolicyEditor;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.QuestionEditor;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.ReviewAndFinishEditor;

/**
 * Gives the processor of an editor tab. A processor keeps the messages of one request, so each
 * call gives a new one.
 */
public final class ProcessorFactory {

    /**
     * Private, so the factory is never instantiated.
     */
    private ProcessorFactory() {
    }

    /**
     * @param tab one of the AssignmentEditAction.TAB_* numbers; an unknown number gives the name
     *            tab, as the editor shows it
     */
    public static AEProcessor getProcessor(int tab) {
        switch (tab) {
        // The exit tab has a processor of its own, like any other tab.
        case AssignmentEditAction.TAB_EXIT:
            return new ExitEditor();
        case AssignmentEditAction.TAB_SELECT_QUESTIONS:
        // Both adaptive question tabs fall through to the plain question tab's case.
        case AssignmentEditAction.TAB_SELECT_ADAPTIVE_QUESTIONS:
        case AssignmentEditAction.TAB_SELECT_ADAPTIVE_QUESTIONS_ADVANCED:
            return new QuestionEditor();
        case AssignmentEditAction.TAB_SET_POLICIES:
            return new PolicyEditor();
        case AssignmentEditAction.TAB_REVIEW_AND_FINISH:
            return new ReviewAndFinishEditor();
        case AssignmentEditAction.TAB_SET_POLICIES_ADVANCED:
            return new AdvancedPolicyEditor();
        // Each policy tab gets its own class; for example getProcessor(TAB_SET_POLICIES_MASTERY)
        // returns a new MasteryPolicyEditor.
        case AssignmentEditAction.TAB_SET_POLICIES_MASTERY:
            return new MasteryPolicyEditor();
        case AssignmentEditAction.TAB_SET_POLICIES_GRADE_FEEDBACK:
            return new GradeFeedbackPolicyEditor();
        case AssignmentEditAction.TAB_SET_POLICIES_FEEDBACK:
            return new FeedbackPolicyEditor();
        case AssignmentEditAction.TAB_CHOOSE_NAME:
        case AssignmentEditAction.TAB_CHOOSE_NAME_ADVANCED:
        // default shares the name tabs' return, so getProcessor never returns null: an unknown
        // number yields a NameEditor.
        default:
            return new NameEditor();
        }
    }
}
