/*
 * prepare builds the page: the list of banks, kept in the session, and for a chosen bank the
 * sorted values of the chosen information field and the topic tree. It also supplies the
 * assignment's questions and its group indexes. process first takes in each group's pick count and
 * points and stops on a bad one, then runs the single handler that actionID names. Between
 * requests the session holds the bank names, the bank's information fields, a history of
 * "field=value" search criteria, the ids of open topics and the indexes of open groups. Handlers
 * that shift group positions clear the open groups, because the stored indexes would then name
 * other groups.
 */
package com.tallezo.mapleta.contentmanager.assignment.struts.logic;

import com.tallezo.mapleta.contentmanager.assignment.bean.QuestionGroupNode;
import com.tallezo.mapleta.contentmanager.assignment.struts.action.AssignmentEditAction;
import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.base.AbstractAEProcessor;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.question.IQuestionServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.misc.IdNameDTO;
import com.tallezo.mapleta.qbeditor.repository.tiles.select.InfoFieldMap;
import com.tallezo.mapleta.utilities.struts.ActionUtils;

import gateway.Assignment;
import gateway.QuestionGroup;
import gateway.QuestionRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.util.LabelValueBean;
import org.apache.struts.util.MessageResources;

/**
 * The question tabs. On the left the page browses a question bank (a top question group of the
 * class or of its ancestors): its topics (the groups under it) open to show their questions,
 * narrowed by an information-field search. On the right it lists the question groups of the
 * assignment. Selected questions are added as one group or as a group each; selected groups are
 * merged, split, moved or removed; each group's pick count and points are edited in place.
 */
public class QuestionEditor extends AbstractAEProcessor {

    private static final Log log = LogFactory.getLog(QuestionEditor.class);

    public void prepare(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources) {
        HttpSession session = ActionUtils.getSession(request);
        Assignment assignment = getAssignment(request);

        // The bank names are read only when the session has none, so later renders reuse the
        // stored list.
        if (session.getAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_QUESTIONBANK_NAMES) == null) {
            session.setAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_QUESTIONBANK_NAMES, getQuestionBankNames(request));
        }

        long bank = theForm.getQuestionBank();
        // Only a positive bank id loads information values and topics; otherwise neither attribute
        // is set.
        if (bank > 0) {
            try {
                InfoFieldMap infoFields = getInformationFields(session, bank);
                if (!LogicUtils.isBlank(theForm.getInfoField())) {
                    // The values are copied into a new list and sorted there, leaving the
                    // collection held by the cached map in its order.
                    List<String> values = new ArrayList<String>(infoFields.getValue(theForm.getInfoField()));
                    Collections.sort(values);
                    request.setAttribute(AssignmentEditAction.REQUEST_ATTRIBUTE_INFORMATION_VALUES, values);
                }
                request.setAttribute(AssignmentEditAction.REQUEST_ATTRIBUTE_QUESTION_TOPICS,
                    getTopics(session, bank, assignment));
            } catch (Exception e) {
                log.error("Cannot read question bank " + bank, e);
                addError("msg.AssignmentEditorQuestions.BankError");
            }
        }

        // Positions 0 to size-1 of the assignment's groups, e.g. three groups give [0, 1, 2].
        List<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < assignment.size(); i++) {
            indexes.add(i);
        }
        request.setAttribute(AssignmentEditAction.REQUEST_ATTRIBUTE_ASSIGNMENT_QUESTIONS, assignment.getContent().getQuestions());
        request.setAttribute(AssignmentEditAction.REQUEST_ATTRIBUTE_QUESTION_GROUP_INDEXES, indexes);
        // The open-group set is created empty when missing, so the page always finds one.
        if (session.getAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_GROUPS) == null) {
            session.setAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_GROUPS, new HashSet<Integer>());
        }
    }

    public void process(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources) {
        HttpSession session = ActionUtils.getSession(request);
        Assignment assignment = getAssignment(request);

        // Group settings come first, and when one is wrong no action runs, so a click on merge,
        // for example, does nothing until the numbers are fixed.
        if (!applyGroupSettings(assignment, theForm)) {
            return;
        }

        String action = theForm.getActionID();
        // Choosing another bank drops the open topics, the cached information fields and the
        // search history, all of which belong to the previous bank.
        if (AssignmentEditAction.ACTION_QUESTION_BANK_SELECT.equals(action)) {
            session.removeAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_TOPICS);
            LogicUtils.cleanupInformationSearch(session);
            LogicUtils.cleanupInformationSearchHistory(session);
        }
        else if (AssignmentEditAction.ACTION_INFORMATION_FIELD_SELECT.equals(action)) {
            // Only the cached information-field map is dropped, so prepare reads it again; the
            // search history stays.
            LogicUtils.cleanupInformationSearch(session);
        }
        else if (AssignmentEditAction.ACTION_INFORMATION_FIELD_NEW_SEARCH.equals(action)) {
            // A new search starts from an empty history holding this one criterion, while refining
            // appends to it; all criteria in the history must hold (see matches).
            LogicUtils.cleanupInformationSearchHistory(session);
            addSearchCriterion(session, theForm);
        }
        else if (AssignmentEditAction.ACTION_INFORMATION_FIELD_REFINE_SEARCH.equals(action)) {
            addSearchCriterion(session, theForm);
        }
        else if (AssignmentEditAction.ACTION_QUESTION_TOPIC_OPEN.equals(action)) {
            // For topics, node holds a topic id; for group open, close and question move it holds
            // a group index and is narrowed to int.
            getOpenTopics(session).add(Long.valueOf(theForm.getNode()));
        }
        else if (AssignmentEditAction.ACTION_QUESTION_TOPIC_CLOSE.equals(action)) {
            getOpenTopics(session).remove(Long.valueOf(theForm.getNode()));
        }
        else if (AssignmentEditAction.ACTION_QUESTION_GROUP_OPEN.equals(action)) {
            getOpenGroups(session).add(Integer.valueOf((int) theForm.getNode()));
        }
        else if (AssignmentEditAction.ACTION_QUESTION_GROUP_CLOSE.equals(action)) {
            getOpenGroups(session).remove(Integer.valueOf((int) theForm.getNode()));
        }
        else if (AssignmentEditAction.ACTION_QUESTION_GROUP_MOVE.equals(action)) {
            moveGroup(session, assignment, theForm.getMoveFrom(), theForm.getMoveTo());
        }
        else if (AssignmentEditAction.ACTION_QUESTION_GROUP_QUESTION_MOVE.equals(action)) {
            moveQuestion(assignment, (int) theForm.getNode(), theForm.getMoveFrom(), theForm.getMoveTo());
        }
        else if (AssignmentEditAction.ACTION_QUESTION_QUESTIONS_MERGE.equals(action)) {
            mergeGroups(session, assignment, theForm.getSelectedGroups());
        }
        else if (AssignmentEditAction.ACTION_QUESTION_QUESTIONS_UNMERGE.equals(action)) {
            unmergeGroups(session, assignment, theForm.getSelectedGroups());
        }
        else if (AssignmentEditAction.ACTION_QUESTION_QUESTIONS_DELETE.equals(action)) {
            deleteGroups(session, assignment, theForm.getSelectedGroups());
        }
        else if (AssignmentEditAction.ACTION_QUESTION_ADD_AS_GROUP.equals(action)) {
            addQuestions(assignment, theForm, true);
        }
        else if (AssignmentEditAction.ACTION_QUESTION_ADD_AS_ITEMS.equals(action)) {
            addQuestions(assignment, theForm, false);
        }
    }

    /**
     * Takes in the pick count and points of each group, when the page sent one per group. A
     * group picks at least one and at most all of its questions.
     * @return false when a value is wrong; nothing is changed then
     */
    private boolean applyGroupSettings(Assignment assignment, AssignmentEditForm theForm) {
        // Either array may be missing; a missing one leaves that setting of every group as it is.
        String[] selects = theForm.getGroupSelects();
        String[] weightings = theForm.getGroupWeightings();
        int size = assignment.size();
        // Values are used only when the page sent exactly one per group; an array of another
        // length is ignored as a whole, and so is everything when the assignment has no groups.
        boolean haveSelects = selects != null && selects.length == size && size > 0;
        boolean haveWeightings = weightings != null && weightings.length == size && size > 0;
        if (!haveSelects && !haveWeightings) {
            return true;
        }
        // Results go into arrays first and the groups change only after every one passes, so one
        // bad group leaves all groups unchanged.
        int[] newSelects = new int[size];
        int[] newWeightings = new int[size];
        for (int i = 0; i < size; i++) {
            QuestionGroup group = assignment.getQuestionGroup(i);
            try {
                // A blank field keeps the group's current value. For a group of 4 questions, "2"
                // picks 2, "" keeps the old count, and "5" or "0" fails at the range check.
                newSelects[i] = haveSelects ? LogicUtils.parseInt(selects[i], group.getSelect()) : group.getSelect();
                newWeightings[i] = haveWeightings ? LogicUtils.parseInt(weightings[i], group.getWeighting()) : group.getWeighting();
            } catch (NumberFormatException e) {
                // The group number in the message counts from 1.
                addError("msg.AssignmentEditorQuestions.BadNumber", i + 1);
                return false;
            }
            if (newSelects[i] < 1 || newSelects[i] > group.size() || newWeightings[i] < 0) {
                addError("msg.AssignmentEditorQuestions.BadNumber", i + 1);
                return false;
            }
        }
        for (int i = 0; i < size; i++) {
            assignment.getQuestionGroup(i).setSelect(newSelects[i]);
            assignment.getQuestionGroup(i).setWeighting(newWeightings[i]);
        }
        return true;
    }

    /**
     * Adds the selected questions: as one group that picks one of them, or as a group each.
     * Questions the assignment has already are left out.
     */
    private void addQuestions(Assignment assignment, AssignmentEditForm theForm, boolean asGroup) {
        long[] ids = theForm.getSelectedQuestions();
        // With nothing selected no questions are fetched.
        if (ids == null || ids.length == 0) {
            addError("msg.AssignmentEditorQuestions.NoQuestionSelected");
            return;
        }
        // The question service takes boxed ids, so the primitive array is copied into a Long
        // array.
        Long[] boxed = new Long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            boxed[i] = Long.valueOf(ids[i]);
        }
        List<QuestionDTO> questions;
        try {
            questions = ServiceFactory.questionService().getQuestions(boxed);
        } catch (Exception e) {
            log.error("Cannot read the selected questions", e);
            addError("msg.AssignmentEditorQuestions.BankError");
            return;
        }

        QuestionGroup group = null;
        for (QuestionDTO question : questions) {
            // A question already in the assignment is reported by name and skipped; the other
            // selected questions are still added.
            if (assignment.getContent().hasQuestion(question.getId())) {
                addError("msg.AssignmentEditorQuestions.AlreadyAdded", question.getName());
                continue;
            }
            QuestionRef ref = new QuestionRef(question, "", QuestionRef.PUT_ANNOTATION_ABOVE);
            if (asGroup) {
                // The group is created on the first new question, so no empty group is added when
                // every selected question is already present. Its name is the trimmed group-name
                // field, or the first added question's name when that field is blank.
                if (group == null) {
                    String name = LogicUtils.isBlank(theForm.getGroupName()) ? question.getName() : theForm.getGroupName().trim();
                    group = new QuestionGroup(name, 1, 1);
                    assignment.getContent().addQuestionGroup(group);
                }
                group.add(ref);
            }
            else {
                QuestionGroup item = new QuestionGroup(question.getName(), 1, 1);
                item.add(ref);
                assignment.getContent().addQuestionGroup(item);
            }
        }
        // The group-name field is emptied after the add, so the next add does not reuse it.
        theForm.setGroupName("");
    }

    private void moveGroup(HttpSession session, Assignment assignment, int from, int to) {
        int size = assignment.size();
        // Out-of-range or equal positions are ignored without an error.
        if (from < 0 || from >= size || to < 0 || to >= size || from == to) {
            return;
        }
        // The target position is read in the list after removal: with groups A, B, C, D, moving 0
        // to 2 gives B, C, A, D.
        QuestionGroup group = assignment.getContent().removeQuestionGroup(from);
        assignment.getContent().addQuestionGroup(to, group);
        // Open groups are held by index, and after a move those indexes name other groups, so all
        // are closed.
        getOpenGroups(session).clear();
    }

    private void moveQuestion(Assignment assignment, int groupIndex, int from, int to) {
        if (groupIndex < 0 || groupIndex >= assignment.size()) {
            return;
        }
        QuestionGroup group = assignment.getQuestionGroup(groupIndex);
        if (from < 0 || from >= group.size() || to < 0 || to >= group.size() || from == to) {
            return;
        }
        // Same remove-then-insert as for groups; the open groups stay, since no group changes
        // position.
        QuestionRef ref = group.get(from);
        group.remove(from);
        group.add(to, ref);
    }

    /**
     * The selected groups become the first of them, holding all their questions, with its pick
     * count and points.
     */
    private void mergeGroups(HttpSession session, Assignment assignment, int[] selected) {
        int[] indexes = validIndexes(assignment, selected);
        if (indexes.length < 2) {
            addError("msg.AssignmentEditorQuestions.SelectTwoGroups");
            return;
        }
        QuestionGroup target = assignment.getQuestionGroup(indexes[0]);
        // Groups are removed from the highest index down so lower indexes stay valid. With 1, 3
        // and 4 selected, group 4 and then group 3 are removed and their questions go into group
        // 1, except those whose question number it already has.
        for (int i = indexes.length - 1; i > 0; i--) {
            QuestionGroup merged = assignment.getContent().removeQuestionGroup(indexes[i]);
            for (QuestionRef ref : merged.getQuestions()) {
                if (!target.hasQuestion(ref.getQuestionNumber())) {
                    target.add(ref);
                }
            }
        }
        getOpenGroups(session).clear();
    }

    /**
     * Each selected group of several questions becomes a group per question in its place, each
     * with the group's points.
     */
    private void unmergeGroups(HttpSession session, Assignment assignment, int[] selected) {
        int[] indexes = validIndexes(assignment, selected);
        if (indexes.length == 0) {
            addError("msg.AssignmentEditorQuestions.NoGroupSelected");
            return;
        }
        // Working from the highest index down keeps the indexes still to be handled valid while
        // groups are inserted. A group at position 2 with three questions becomes groups 2, 3 and
        // 4, each named after its question's description; single-question groups are skipped.
        for (int i = indexes.length - 1; i >= 0; i--) {
            QuestionGroup group = assignment.getQuestionGroup(indexes[i]);
            if (group.size() < 2) {
                continue;
            }
            assignment.getContent().removeQuestionGroup(indexes[i]);
            int position = indexes[i];
            for (QuestionRef ref : group.getQuestions()) {
                QuestionGroup item = new QuestionGroup(ref.getDescription(), 1, group.getWeighting());
                item.add(ref);
                assignment.getContent().addQuestionGroup(position++, item);
            }
        }
        getOpenGroups(session).clear();
    }

    private void deleteGroups(HttpSession session, Assignment assignment, int[] selected) {
        int[] indexes = validIndexes(assignment, selected);
        if (indexes.length == 0) {
            addError("msg.AssignmentEditorQuestions.NoGroupSelected");
            return;
        }
        // Descending order keeps each index valid: for [0, 2], group 2 goes first, then group 0.
        for (int i = indexes.length - 1; i >= 0; i--) {
            assignment.getContent().removeQuestionGroup(indexes[i]);
        }
        getOpenGroups(session).clear();
    }

    /**
     * The selected group indexes that name a group, ascending and each once.
     */
    private static int[] validIndexes(Assignment assignment, int[] selected) {
        if (selected == null) {
            return new int[0];
        }
        // The set drops duplicates and out-of-range entries: with 4 groups, [3, -1, 1, 3] gives
        // [1, 3] once sorted, since the set's order is not ascending.
        Set<Integer> set = new HashSet<Integer>();
        for (int index : selected) {
            if (index >= 0 && index < assignment.size()) {
                set.add(index);
            }
        }
        int[] indexes = new int[set.size()];
        int i = 0;
        for (Integer index : set) {
            indexes[i++] = index.intValue();
        }
        Arrays.sort(indexes);
        return indexes;
    }

    /**
     * The banks the class may use: the top question groups of the class and its ancestors.
     */
    private List<LabelValueBean> getQuestionBankNames(HttpServletRequest request) {
        ClassDTO classDTO = ActionUtils.getClassConf(request).getClassDTO();
        List<ClassDTO> classes = SystemConf.getClassAncestors(classDTO);
        // A set, so the class's id is not repeated should it also appear among the ancestors.
        Set<Long> ids = new HashSet<Long>();
        ids.add(Long.valueOf(classDTO.getId()));
        for (ClassDTO c : classes) {
            ids.add(Long.valueOf(c.getId()));
        }
        try {
            return ServiceFactory.questionGroupService().getTopGroupBeansByCreator(ids.toArray(new Long[ids.size()]));
        } catch (Exception e) {
            // On failure an empty list is returned, which prepare then stores, so the read is not
            // retried while that attribute stays in the session.
            log.error("Cannot read the question banks of " + classDTO.getName(), e);
            addError("msg.AssignmentEditorQuestions.BankError");
            return new ArrayList<LabelValueBean>();
        }
    }

    /**
     * The information fields of the bank's questions, kept in the session until another bank is
     * chosen.
     */
    private static InfoFieldMap getInformationFields(HttpSession session, long bank) throws Exception {
        // The cached map is returned whatever bank is passed; it matches the chosen bank because
        // choosing a bank removes it.
        InfoFieldMap map = (InfoFieldMap) session.getAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_INFORMATION_FIELDS);
        if (map == null) {
            map = new InfoFieldMap(ServiceFactory.questionService().getInfoFields(bank));
            session.setAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_INFORMATION_FIELDS, map);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static void addSearchCriterion(HttpSession session, AssignmentEditForm theForm) {
        // A criterion needs both a field and a value; otherwise the history is left as it is.
        if (LogicUtils.isBlank(theForm.getInfoField()) || LogicUtils.isBlank(theForm.getInfoValue())) {
            return;
        }
        List<String> history = (List<String>) session.getAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_INFORMATION_SEARCH_HISTORY);
        if (history == null) {
            history = new ArrayList<String>();
            session.setAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_INFORMATION_SEARCH_HISTORY, history);
        }
        // Stored as "field=value" with both parts trimmed; matches splits it again at the first
        // '='.
        history.add(theForm.getInfoField().trim() + "=" + theForm.getInfoValue().trim());
    }

    /**
     * The topics of the bank, the open ones with their questions. A bank without topics is shown
     * as one open topic.
     */
    @SuppressWarnings("unchecked")
    private List<QuestionGroupNode> getTopics(HttpSession session, long bank, Assignment assignment) throws Exception {
        List<String> history = (List<String>) session.getAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_INFORMATION_SEARCH_HISTORY);
        Set<Long> open = getOpenTopics(session);
        IQuestionServiceProvider questionService = ServiceFactory.questionService();

        List<QuestionGroupNode> nodes = new ArrayList<QuestionGroupNode>();
        List<IdNameDTO> topics = ServiceFactory.questionGroupService().getTopicGroupNamesByParent(bank);
        // A bank with no topics gets one node with the bank's own id and an empty name, always
        // open, so its questions are listed directly.
        if (topics.isEmpty()) {
            QuestionGroupNode node = new QuestionGroupNode();
            node.setId(bank);
            node.setName("");
            node.setExpanded(true);
            nodes.add(node);
        }
        for (IdNameDTO topic : topics) {
            QuestionGroupNode node = new QuestionGroupNode();
            node.setId(topic.getId().longValue());
            node.setName(topic.getName());
            // Any other topic is open only when its id is in the session's open-topic set.
            node.setExpanded(open.contains(topic.getId()));
            nodes.add(node);
        }
        for (QuestionGroupNode node : nodes) {
            // Questions are fetched only for open nodes; closed ones keep no question list.
            if (!node.isExpanded()) {
                continue;
            }
            List<QuestionDTO> questions = new ArrayList<QuestionDTO>();
            for (QuestionDTO question : questionService.getQuestionsByGroup(node.getId())) {
                // Deleted questions are hidden, and every search criterion must match.
                if (!question.isDeleted() && matches(question, history)) {
                    questions.add(question);
                }
            }
            node.setQuestions(questions);
        }
        return nodes;
    }

    /**
     * True when the question's information fields meet every "field=value" criterion.
     */
    private static boolean matches(QuestionDTO question, List<String> history) {
        if (history == null || history.isEmpty()) {
            return true;
        }
        String info = question.getInfo();
        // The question's info text is parsed as a one-entry list into the same kind of map as the
        // bank's fields, so a missing text counts as empty.
        InfoFieldMap map = new InfoFieldMap(Collections.singletonList(info == null ? "" : info));
        for (String criterion : history) {
            int i = criterion.indexOf('=');
            // Each criterion's value must be among the question's values for its field: with
            // ["chapter=2", "level=easy"], both must hold.
            if (!map.getValue(criterion.substring(0, i)).contains(criterion.substring(i + 1))) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Set<Long> getOpenTopics(HttpSession session) {
        // The set is created and stored on first use, and callers change the returned set in
        // place, so changes last across requests.
        Set<Long> open = (Set<Long>) session.getAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_TOPICS);
        if (open == null) {
            open = new HashSet<Long>();
            session.setAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_TOPICS, open);
        }
        return open;
    }

    @SuppressWarnings("unchecked")
    private static Set<Integer> getOpenGroups(HttpSession session) {
        // As for topics, the set is held in the session and changed in place by open, close, move,
        // merge, unmerge and delete.
        Set<Integer> open = (Set<Integer>) session.getAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_GROUPS);
        if (open == null) {
            open = new HashSet<Integer>();
            session.setAttribute(AssignmentEditAction.SESSION_ATTRIBUTE_GROUPS, open);
        }
        return open;
    }
}
