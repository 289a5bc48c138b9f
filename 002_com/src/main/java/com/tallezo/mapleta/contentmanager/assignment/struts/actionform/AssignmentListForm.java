package com.tallezo.mapleta.contentmanager.assignment.struts.actionform;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The fields of the assignment list page: the handler to run (actionID), the assignment a row
 * button chose (its assignment class id, -1 for none), whether a delete was confirmed, and the
 * list positions of a move.
 */
public class AssignmentListForm extends ActionForm {

    private static final long serialVersionUID = 1L;

    private String actionID;
    private long assignmentId = -1;
    private boolean actionConfirmed = false;
    private int moveFrom = -1;
    private int moveTo = -1;

    /**
     * Forgets the chosen assignment, the confirmation and the move, so a page built after a
     * handler ran does not repeat it.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        assignmentId = -1;
        actionConfirmed = false;
        moveFrom = -1;
        moveTo = -1;
    }

    public String getActionID() {
        return actionID;
    }

    public void setActionID(String actionID) {
        this.actionID = actionID;
    }

    public long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public boolean isActionConfirmed() {
        return actionConfirmed;
    }

    public void setActionConfirmed(boolean actionConfirmed) {
        this.actionConfirmed = actionConfirmed;
    }

    public int getMoveFrom() {
        return moveFrom;
    }

    public void setMoveFrom(int moveFrom) {
        this.moveFrom = moveFrom;
    }

    public int getMoveTo() {
        return moveTo;
    }

    public void setMoveTo(int moveTo) {
        this.moveTo = moveTo;
    }
}
