/*
 * Holds every field of the assignment editor's tabs, plus the navigation that moves between them.
 * There are three ways to fill it. The no-argument reset gives a new assignment's defaults,
 * cloneAssignmentData loads all tabs from a stored Assignment, and the Struts reset only clears
 * the check boxes before a request fills the form. transferFormData then copies from a request's
 * form only the fields of the tab that was shown, so a request carrying one tab's fields cannot
 * blank the others in the gathered form.
 */
package com.tallezo.mapleta.contentmanager.assignment.struts.actionform;

import com.tallezo.mapleta.contentmanager.assignment.struts.action.AssignmentEditAction;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.LogicUtils;

import gateway.Assignment;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The fields of the assignment editor. A request carries the fields of the tab it was sent from
 * (fromTab), the tab to show next (selectedTab) and what to do (actionID); the editor keeps a
 * copy of this form in the session that gathers the fields of every tab (see transferFormData).
 */
public class AssignmentEditForm extends ActionForm {

    private static final long serialVersionUID = 1L;

    // navigation
    private int selectedTab;
    /**
     * Read by the caller to pick which case of transferFormData copies fields out of this request.
     */
    private int fromTab;
    private String actionID;
    private String forward;
    private int element;

    // state of the assignment, set by the editor on each request
    private int activeCounter;
    private boolean inherited;
    private boolean adaptive;

    // name tabs
    private String name;
    private int mode;
    private String total;
    private String weighting;

    // question tabs
    private long questionBank;
    private long node;
    private long[] selectedQuestions;
    private int[] selectedGroups;
    private String groupName;
    private String[] groupSelects;
    private String[] groupWeightings;
    private int moveFrom;
    private int moveTo;
    private String infoField;
    private String infoValue;

    // policy tabs
    private String start;
    private String end;
    private String timeLimit;
    private String passingScore;
    private String quPerPage;
    private boolean visible;
    private boolean reworkable;
    private boolean startAuthorizationRequired;
    private boolean hintsShown;
    private boolean emailNotified;
    private String address;

    // feedback tabs
    private int answerPolicy;
    private int commentPolicy;
    private boolean gradeReported;
    private boolean delayedFeedback;
    private String restrictFeedbackDate;
    private String exitText;

    /**
     * Uses the no-argument reset, not the Struts one, so a new form starts with visible and
     * gradeReported set to true.
     */
    public AssignmentEditForm() {
        reset();
    }

    /**
     * Sets every field to what a new assignment starts with, on the name tab.
     */
    public void reset() {
        // The shown tab and the tab sent from both start on the name tab.
        selectedTab = AssignmentEditAction.TAB_CHOOSE_NAME;
        fromTab = AssignmentEditAction.TAB_CHOOSE_NAME;
        actionID = AssignmentEditAction.ACTION_NONE;
        forward = "";
        // The -1 values for element, node, moveFrom and moveTo mean no target has been picked yet.
        element = -1;
        activeCounter = 0;
        inherited = false;
        adaptive = false;

        name = "";
        mode = Assignment.Mode.UNPROCTORED.getModeOrdinal();
        total = "";
        weighting = "";

        questionBank = 0;
        node = -1;
        // The selection and group arrays start empty rather than null, so a new form can be looped
        // over without a null check.
        selectedQuestions = new long[0];
        selectedGroups = new int[0];
        groupName = "";
        groupSelects = new String[0];
        groupWeightings = new String[0];
        moveFrom = -1;
        moveTo = -1;
        infoField = "";
        infoValue = "";

        start = "";
        end = "";
        timeLimit = "";
        passingScore = "";
        quPerPage = "";
        // visible and gradeReported are the only boxes that start ticked.
        visible = true;
        reworkable = false;
        startAuthorizationRequired = false;
        hintsShown = false;
        emailNotified = false;
        address = "";

        answerPolicy = 0;
        commentPolicy = 0;
        gradeReported = true;
        delayedFeedback = false;
        restrictFeedbackDate = "";
        exitText = "";
    }

    /**
     * Before a request fills the form, the check boxes are cleared: a box the page leaves
     * unticked sends nothing.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // This reset clears visible and gradeReported too, even though a new assignment starts
        // with them ticked. A request from a tab that lacks these boxes therefore reads them as
        // false. That is why transferFormData copies each box only from the tab that shows it. No
        // other field is touched here, and actionID is left as it was.
        visible = false;
        reworkable = false;
        startAuthorizationRequired = false;
        hintsShown = false;
        emailNotified = false;
        gradeReported = false;
        delayedFeedback = false;
    }

    /**
     * Fills the fields of every tab from a stored assignment.
     */
    public void cloneAssignmentData(Assignment assignment) {
        // A null name becomes "" so the text field never shows "null".
        name = (assignment.getName() == null) ? "" : assignment.getName();
        mode = assignment.getModeOrdinal();
        // A total of 0 or less leaves the field empty instead of showing a number.
        total = (assignment.getAssignmentClass().getTotalpoints() > 0)
                ? String.valueOf(assignment.getAssignmentClass().getTotalpoints()) : "";
        // The weighting is always written out, even when it is 0.
        weighting = String.valueOf(assignment.getWeighting());
        inherited = assignment.isInherited();
        adaptive = assignment.isAdaptive();

        start = LogicUtils.formatDate(assignment.getStart());
        end = LogicUtils.formatDate(assignment.getEnd());
        // The time limit, passing score and questions per page are kept only when their feature is
        // on; for example, a limit stored on an untimed assignment shows as empty.
        timeLimit = assignment.isTimeLimited() ? String.valueOf(assignment.getTimeLimit()) : "";
        passingScore = assignment.isPassFail() ? String.valueOf(assignment.getPassingScore()) : "";
        quPerPage = (assignment.getQuPerPage() > 0) ? String.valueOf(assignment.getQuPerPage()) : "";
        visible = assignment.isVisible();
        reworkable = assignment.isReworkable();
        startAuthorizationRequired = assignment.isStartAuthorizationRequired();
        hintsShown = assignment.isHintsShown();
        emailNotified = assignment.isEmailNotified();
        address = (assignment.getAddressSetting() == null) ? "" : assignment.getAddressSetting();

        // This step needs the assignment to have a feedback policy, because the policy is read
        // with no null check.
        Assignment.FeedbackPolicy policy = assignment.getFeedbackPolicy();
        answerPolicy = policy.getAnswerPolicy();
        commentPolicy = policy.getCommentPolicy();
        gradeReported = policy.isGradeReported();
        delayedFeedback = policy.isDelayedFeedback();
        restrictFeedbackDate = LogicUtils.formatDate(assignment.getRestrictFeedbackDate());
        // The exit text is copied as is, so it can be null where the other text fields get "".
        exitText = assignment.getExitText();
    }

    /**
     * Copies the fields that the given tab shows from another form into this one.
     * @param from the form to copy from
     * @param tab one of the AssignmentEditAction.TAB_* numbers
     */
    public void transferFormData(AssignmentEditForm from, int tab) {
        // No case copies the question selections, group fields, move indexes or node, so those are
        // always read from the request's own form. An unknown tab number copies nothing.
        switch (tab) {
        case AssignmentEditAction.TAB_CHOOSE_NAME:
            name = from.name;
            mode = from.mode;
            break;
        // The advanced name tab carries the total and weighting as well as the basic tab's name
        // and mode.
        case AssignmentEditAction.TAB_CHOOSE_NAME_ADVANCED:
            name = from.name;
            mode = from.mode;
            total = from.total;
            weighting = from.weighting;
            break;
        case AssignmentEditAction.TAB_SELECT_QUESTIONS:
        // The three question tabs send the same fields, so they share one case.
        case AssignmentEditAction.TAB_SELECT_ADAPTIVE_QUESTIONS:
        case AssignmentEditAction.TAB_SELECT_ADAPTIVE_QUESTIONS_ADVANCED:
            questionBank = from.questionBank;
            infoField = from.infoField;
            infoValue = from.infoValue;
            break;
        case AssignmentEditAction.TAB_SET_POLICIES:
            start = from.start;
            end = from.end;
            timeLimit = from.timeLimit;
            passingScore = from.passingScore;
            quPerPage = from.quPerPage;
            visible = from.visible;
            reworkable = from.reworkable;
            startAuthorizationRequired = from.startAuthorizationRequired;
            hintsShown = from.hintsShown;
            emailNotified = from.emailNotified;
            address = from.address;
            break;
        // The mastery tab carries only the passing score; the other policy fields keep their
        // earlier values.
        case AssignmentEditAction.TAB_SET_POLICIES_MASTERY:
            passingScore = from.passingScore;
            break;
        case AssignmentEditAction.TAB_SET_POLICIES_GRADE_FEEDBACK:
            answerPolicy = from.answerPolicy;
            commentPolicy = from.commentPolicy;
            gradeReported = from.gradeReported;
            delayedFeedback = from.delayedFeedback;
            restrictFeedbackDate = from.restrictFeedbackDate;
            break;
        case AssignmentEditAction.TAB_SET_POLICIES_FEEDBACK:
            exitText = from.exitText;
            break;
        default:
            break;
        }
    }

    /**
     * An assignment with tests in progress is active; some tabs are closed to it.
     */
    public boolean isActive() {
        // Any count above 0 means active: 2 gives true, while 0 or a negative count gives false.
        return activeCounter > 0;
    }

    /**
     * Puts back the same action value that reset gives and leaves every other field alone.
     */
    public void resetActionID() {
        actionID = AssignmentEditAction.ACTION_NONE;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public int getFromTab() {
        return fromTab;
    }

    public void setFromTab(int fromTab) {
        this.fromTab = fromTab;
    }

    public String getActionID() {
        return actionID;
    }

    public void setActionID(String actionID) {
        this.actionID = actionID;
    }

    /**
     * Where leaving the editor goes: a URL or a forward name; when none was given, the editor's
     * default exit forward.
     */
    public String getForward() {
        // A blank stored forward is never returned; for example, after setForward("") this gives
        // the default exit forward, while a non-blank value is returned unchanged.
        return LogicUtils.isBlank(forward) ? AssignmentEditAction.FORWARD_ASSIGNMENT_EDIT_DEFAULT_EXIT_FORWARD : forward;
    }

    public void setForward(String forward) {
        this.forward = forward;
    }

    /**
     * The AND group an advanced-policy button works on; -1 for none.
     */
    public int getElement() {
        return element;
    }

    public void setElement(int element) {
        this.element = element;
    }

    public int getActiveCounter() {
        return activeCounter;
    }

    public void setActiveCounter(int activeCounter) {
        this.activeCounter = activeCounter;
    }

    public boolean isInherited() {
        return inherited;
    }

    public void setInherited(boolean inherited) {
        this.inherited = inherited;
    }

    public boolean isAdaptive() {
        return adaptive;
    }

    public void setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The ordinal of the Assignment.Mode.
     */
    public int getMode() {
        // This is an int ordinal rather than the Mode itself; reset sets it to UNPROCTORED's
        // ordinal.
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getWeighting() {
        return weighting;
    }

    public void setWeighting(String weighting) {
        this.weighting = weighting;
    }

    /**
     * The id of the question bank (a top question group) the question tab browses; 0 for none.
     */
    public long getQuestionBank() {
        return questionBank;
    }

    public void setQuestionBank(long questionBank) {
        this.questionBank = questionBank;
    }

    /**
     * The topic id or assignment group index an open, close or move button works on.
     */
    public long getNode() {
        return node;
    }

    public void setNode(long node) {
        this.node = node;
    }

    public long[] getSelectedQuestions() {
        return selectedQuestions;
    }

    /**
     * Keeps the array it is given, so a null from a caller replaces the empty default.
     */
    public void setSelectedQuestions(long[] selectedQuestions) {
        this.selectedQuestions = selectedQuestions;
    }

    public int[] getSelectedGroups() {
        return selectedGroups;
    }

    public void setSelectedGroups(int[] selectedGroups) {
        this.selectedGroups = selectedGroups;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * How many questions each assignment group picks, in group order.
     */
    public String[] getGroupSelects() {
        // groupSelects and groupWeightings are both in group order, so index i of each belongs to
        // the same group.
        return groupSelects;
    }

    public void setGroupSelects(String[] groupSelects) {
        this.groupSelects = groupSelects;
    }

    /**
     * The points of each assignment group's questions, in group order.
     */
    public String[] getGroupWeightings() {
        return groupWeightings;
    }

    public void setGroupWeightings(String[] groupWeightings) {
        this.groupWeightings = groupWeightings;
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

    public String getInfoField() {
        return infoField;
    }

    public void setInfoField(String infoField) {
        this.infoField = infoField;
    }

    public String getInfoValue() {
        return infoValue;
    }

    public void setInfoValue(String infoValue) {
        this.infoValue = infoValue;
    }

    /**
     * In LogicUtils.DATE_PATTERN; likewise end and restrictFeedbackDate.
     */
    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    /**
     * In minutes; empty for an assignment that is not timed.
     */
    public String getTimeLimit() {
        // Kept as text so that an empty field can stand for "not timed".
        return timeLimit;
    }

    public void setTimeLimit(String timeLimit) {
        this.timeLimit = timeLimit;
    }

    /**
     * In percent; empty for an assignment that is not graded pass or fail.
     */
    public String getPassingScore() {
        return passingScore;
    }

    public void setPassingScore(String passingScore) {
        this.passingScore = passingScore;
    }

    public String getQuPerPage() {
        return quPerPage;
    }

    public void setQuPerPage(String quPerPage) {
        this.quPerPage = quPerPage;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isReworkable() {
        return reworkable;
    }

    public void setReworkable(boolean reworkable) {
        this.reworkable = reworkable;
    }

    public boolean isStartAuthorizationRequired() {
        return startAuthorizationRequired;
    }

    public void setStartAuthorizationRequired(boolean startAuthorizationRequired) {
        this.startAuthorizationRequired = startAuthorizationRequired;
    }

    public boolean isHintsShown() {
        return hintsShown;
    }

    public void setHintsShown(boolean hintsShown) {
        this.hintsShown = hintsShown;
    }

    public boolean isEmailNotified() {
        return emailNotified;
    }

    public void setEmailNotified(boolean emailNotified) {
        this.emailNotified = emailNotified;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * 0 always, 1 when correct, 2 when incorrect, 3 never; likewise commentPolicy.
     */
    public int getAnswerPolicy() {
        // Stored as the bare code; no setter checks that it falls within 0 to 3.
        return answerPolicy;
    }

    public void setAnswerPolicy(int answerPolicy) {
        this.answerPolicy = answerPolicy;
    }

    public int getCommentPolicy() {
        return commentPolicy;
    }

    public void setCommentPolicy(int commentPolicy) {
        this.commentPolicy = commentPolicy;
    }

    public boolean isGradeReported() {
        return gradeReported;
    }

    public void setGradeReported(boolean gradeReported) {
        this.gradeReported = gradeReported;
    }

    /**
     * Like the other boxes, this is false after the Struts reset unless the request ticks it.
     */
    public boolean isDelayedFeedback() {
        return delayedFeedback;
    }

    public void setDelayedFeedback(boolean delayedFeedback) {
        this.delayedFeedback = delayedFeedback;
    }

    public String getRestrictFeedbackDate() {
        return restrictFeedbackDate;
    }

    public void setRestrictFeedbackDate(String restrictFeedbackDate) {
        this.restrictFeedbackDate = restrictFeedbackDate;
    }

    public String getExitText() {
        return exitText;
    }

    public void setExitText(String exitText) {
        // The last feedback field; transferFormData carries it only from the feedback tab.
        this.exitText = exitText;
    }
}
