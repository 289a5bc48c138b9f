/*
 * Each request puts a new QuestionGroupManager for the session's class into the session as
 * "group.manager" and flattens its group tree into rows. The row ids limit which posted groups are
 * used. Without "save", the rows and checked ids go to the request and the action forwards to
 * "success". With "save", mappings are added and it forwards to "questions". Any exception is
 * saved as an error message and also ends at "success".
 */
package com.tallezo.mapleta.qbeditor.repository.Questions.struts.action;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.questiongroupmap.IQuestionGroupMapServiceProvider;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import com.tallezo.mapleta.qbeditor.repository.QuestionGroups.QuestionGroupManager;
import com.tallezo.mapleta.qbeditor.repository.QuestionGroups.QuestionGroupManager.GroupWrapper;
import com.tallezo.mapleta.session.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * The question groups page of question "id", or of the "questions" that SelectQuestions add_to_groups hands on: lists
 * the questions and the open class's groups (a single question's own groups checked). Posted with "save", it adds each
 * question to each checked group in "groups" and returns to the question list.
 */
public class ModifyQuestionGroupsAction extends Action {

	private Log log = LogFactory.getLog(ModifyQuestionGroupsAction.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			QuestionGroupManager manager = new QuestionGroupManager(Context.getContext(request.getSession()).getClassDTO());
			request.getSession().setAttribute("group.manager", manager);
			// When "id" is present it wins, and only otherwise are the "questions" values read, so
			// a request carrying both uses "id" alone.
			List<QuestionDTO> questions = ServiceFactory.questionService().getQuestions(
					ids(request.getParameterValues(request.getParameter("id") != null ? "id" : "questions")));
			request.setAttribute("questions", questions);
			List<GroupWrapper> rows = new ArrayList<GroupWrapper>();
			addRows(rows, manager.getGroupWrappers());
			// Ids of every row in the tree, children included; on save, a posted group id not
			// among them is skipped.
			Set<Long> listed = new HashSet<Long>();
			for (GroupWrapper row : rows) {
				listed.add(row.getId());
			}

			if (request.getParameter("save") != null) {
				IQuestionGroupMapServiceProvider mapper = ServiceFactory.questionGroupMapService();
				for (Long groupId : ids(request.getParameterValues("groups"))) {
					if (listed.contains(groupId)) {
						QuestionGroupDTO group = ServiceFactory.questionGroupService().getGroup(groupId);
						// Every chosen group gets every question, e.g. two groups and three
						// questions make six addQuestionToGroup calls.
						for (QuestionDTO question : questions) {
							mapper.addQuestionToGroup(question, group);
						}
					}
				}
				manager.rebuild();
				return mapping.findForward("questions");
			}

			Set<Long> checked = new HashSet<Long>();
			// Only a single question has its groups pre-checked; with several questions the
			// checked set stays empty.
			if (questions.size() == 1) {
				for (QuestionGroupDTO group : questions.get(0).getGroups()) {
					checked.add(group.getId());
				}
			}
			request.setAttribute("groups", rows);
			request.setAttribute("checked", checked);
		} catch (Exception e) {
			ActionMessages messages = new ActionMessages();
			ActionMessage message = new ActionMessage("QuestionRepositoryActionForm.unknown.error.msg", e);
			messages.add("org.apache.struts.action.ERROR", message);
			saveErrors(request, messages);
			log.error("An unkown error occurred: ", e);
		}
		return mapping.findForward("success");
	}

	private static Long[] ids(String[] values) {
		// A missing parameter gives an empty array, not null; a value that is not a number throws
		// NumberFormatException, which execute reports as an error.
		Long[] ids = new Long[values == null ? 0 : values.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = Long.valueOf(values[i]);
		}
		return ids;
	}

	/**
	 * The tree's rows in display order: each group, then its children.
	 */
	private static void addRows(List<GroupWrapper> rows, List<GroupWrapper> wrappers) {
		// Depth first, each parent before its children: A with child B, then C, gives A, B, C.
		for (GroupWrapper wrapper : wrappers) {
			rows.add(wrapper);
			addRows(rows, wrapper.getChildren());
		}
	}
}
