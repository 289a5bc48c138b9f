/*
 * Builds one grade table per search and leaves it in the session for the paging and export
 * actions. execute turns the form into a ClauseBean and picks a per-user list or a class table. It
 * then adds the chosen columns through addColumns, feeds in grade records, external records and,
 * for the class table, the class users. Last it sets the sort and initializes the table. Because
 * GradeList is passed to addColumns, it is a ClassGradeTable, so both kinds of table share one
 * column-building path.
 */
package com.tallezo.mapleta.gbk.struts.action;

import com.tallezo.mapleta.gbk.classgrades.view.ClassGradeTable;
import com.tallezo.mapleta.gbk.clause.ClauseBean;
import com.tallezo.mapleta.gbk.persistence.service.IGbkServiceProvider;
import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.gbk.view.gradeTable.GradeList;
import com.tallezo.mapleta.gbk.view.gradeTable.GradeTable;
import com.tallezo.mapleta.pm.dto.ExternalAssignmentDTO;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
 * Runs the search of the gbk search form and keeps the result in the session under
 * "gradesTable": for proctors and up the class grades table, for students (or with the request
 * parameter view=list, for the user chosen in the form) the list of one user's grades. RefreshTable,
 * RefreshClassTable and RefreshList page, sort and export it afterwards.
 */
public class SearchGrades extends GradebookAction {
    private static Log log = LogFactory.getLog(SearchGrades.class);

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        ViewSearchForm viewSearchForm = (ViewSearchForm) form;
        initialize(request, viewSearchForm);
        Context ctx = Context.getContext(request.getSession());
        ClauseBean clauseBean = buildClauseBean(viewSearchForm, ctx);

        // Proctors and up count as staff; every lower role is a student, and students always get
        // the list view.
        boolean student = !ctx.getRole().atLeast(Role.PROCTOR);
        boolean list = student || "list".equals(request.getParameter("view"));
        // Only staff asking for the list narrow the clause to the user chosen in the form; a
        // student's clause keeps the uid that buildClauseBean gave it.
        if (list && !student && viewSearchForm.getUserId() != null) {
            clauseBean.setUid(viewSearchForm.getUserId());
        }

        try {
            IGbkServiceProvider gbk = ServiceFactory.gbkService();
            GradeTable table;
            if (list) {
                GradeList gradeList = new GradeList(viewSearchForm.getNumberOfRows());
                // Columns go in before any record is parsed, so each record finds its assignment
                // column already in place.
                addColumns(gradeList, viewSearchForm, ctx);
                gradeList.parseRecords(gbk.getStudentGrades(clauseBean, viewSearchForm.getResultType()));
                gradeList.parseExternalRecords(gbk.getExternalGrades(clauseBean));
                table = gradeList;
            } else {
                ClassGradeTable classTable = new ClassGradeTable(viewSearchForm.getNumberOfRows(),
                        viewSearchForm.getResultType());
                addColumns(classTable, viewSearchForm, ctx);
                classTable.parseRecords(gbk.getClassGrades(clauseBean, viewSearchForm.getResultType()));
                classTable.parseExternalRecords(gbk.getExternalGrades(clauseBean));
                // Only the class table takes the class's user list; the list view shows just the
                // users found in records.
                classTable.addMissingUsers(gbk.getUsersInClass(clauseBean));
                table = classTable;
            }
            // Without a sort key from the form, the table keeps whatever sort it starts with.
            if (viewSearchForm.getSort() != null) {
                table.setSort(viewSearchForm.getSort());
            }
            // This runs after every record and the sort key are in, so it sees the complete table.
            table.initialize();
            request.getSession().setAttribute("gradesTable", table);
        } catch (Exception e) {
            ActionMessages msgs = new ActionMessages();
            msgs.add("org.apache.struts.action.ERROR", new ActionMessage("gbk.error.search.msg"));
            saveErrors(request, msgs);
            log.error(String.format("An error occurred searching grades (classid:%d) %s: ", ctx.getCid(), clauseBean), e);
        }

        // Students are tested before the list case because list is also true for every student.
        if (student) {
            return this.getActionForward(request, mapping, "student", "student");
        }
        if (list) {
            return this.getActionForward(request, mapping, "list", "list");
        }
        // a class search starts the crumb trail again
        return this.getActionForward(request, mapping, "class", "class", true);
    }

    /**
     * Adds a column for each chosen assignment of the current class, in class order, then for
     * each chosen external assignment, so that columns nobody has a grade in still show.
     */
    private void addColumns(ClassGradeTable table, ViewSearchForm viewSearchForm, Context ctx) {
        ClassConf cc = ctx.getClassConf();
        // Without a class configuration no column is added, external ones included.
        if (cc == null) {
            return;
        }
        // Form ids are Long objects, so contains compares them by value.
        List<Long> selection = Arrays.asList(viewSearchForm.getAssignmentSelection());
        for (Assignment asgn : cc.getAssignments(new ArrayList<Assignment>())) {
            if (asgn != null && selection.contains(Long.valueOf(asgn.getAssignmentDTO().getId()))) {
                table.addColumn(Long.valueOf(asgn.getAssignmentDTO().getId()), asgn.getName(), asgn.getTotal());
            }
        }
        for (ExternalAssignmentDTO dto : viewSearchForm.getExternalAssignmentDTOSelection(ctx.getClassDTO())) {
            // External columns are keyed by the negated id, the same sign rule the form uses, so
            // external 3 becomes key -3 and never meets assignment 3.
            table.addColumn(Long.valueOf(-dto.getId()), dto.getName(), dto.getTotalPoints());
        }
    }
}
