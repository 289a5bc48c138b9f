package com.tallezo.mapleta.gbk.struts.action;

import com.tallezo.mapleta.gbk.clause.ClauseBean;
import com.tallezo.mapleta.gbk.persistence.service.IGbkServiceProvider;
import com.tallezo.mapleta.gbk.questionDetails.gradeTable.BestQuestionTable;
import com.tallezo.mapleta.gbk.questionDetails.gradeTable.QuestionTable;
import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Builds the question table of the question chosen in the gbk search form (its assignment,
 * question group and question): a line per user with the user's response and grade, and an
 * empty line for each user without one. The table is kept in the session under "questionTable",
 * where RefreshQuestions pages and exports it.
 */
public class SearchQuestions extends GradebookAction {
    private static Log log = LogFactory.getLog(SearchQuestions.class);

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        ViewSearchForm viewSearchForm = (ViewSearchForm) form;
        initialize(request, viewSearchForm);
        Context ctx = Context.getContext(request.getSession());
        ClauseBean clauseBean = buildClauseBean(viewSearchForm, ctx);

        try {
            IGbkServiceProvider gbk = ServiceFactory.gbkService();
            QuestionTable questionTable = new BestQuestionTable(viewSearchForm.getNumberOfRows());
            Role role = ctx.getRole().atLeast(Role.PROCTOR) ? Role.PROCTOR : Role.STUDENT;
            questionTable.parseRecords(gbk.getQuestionDetails(clauseBean, viewSearchForm.getResultType()), role);
            if (ctx.getRole().atLeast(Role.PROCTOR)) {
                questionTable.addMissingUsers(gbk.getUsersInClass(clauseBean));
            }
            questionTable.initialize();
            request.getSession().setAttribute("questionTable", questionTable);
        } catch (Exception e) {
            ActionMessages msgs = new ActionMessages();
            msgs.add("org.apache.struts.action.ERROR", new ActionMessage("gbk.error.search.msg"));
            saveErrors(request, msgs);
            log.error(String.format("An error occurred searching responses (classid:%d) %s: ", ctx.getCid(), clauseBean), e);
        }
        return this.getActionForward(request, mapping, "question", "question");
    }
}
