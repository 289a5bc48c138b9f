/*
 * Builds and caches, per session, a table of question-level results for one student's test record,
 * as a Struts Tiles controller. execute reuses any table already held under the session key
 * questionTable. Otherwise processQuestions reads the user id and test record id from the view
 * search form, walks every item of that record's answer sheet and adds one QuestionLine per item
 * to a BestQuestionTable. execute then sets the comparator, initializes the table and sets the
 * sort to position. The table goes into both the tile context and the session.
 */
package com.tallezo.mapleta.gbk.questionDetails.tiles;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gbk.clause.ClauseBean;
import com.tallezo.mapleta.gbk.questionDetails.gradeLine.QuestionDetail;
import com.tallezo.mapleta.gbk.questionDetails.gradeLine.QuestionLine;
import com.tallezo.mapleta.gbk.questionDetails.gradeLine.comparator.QuestionDetailComparator;
import com.tallezo.mapleta.gbk.questionDetails.gradeTable.BestQuestionTable;
import com.tallezo.mapleta.gbk.questionDetails.gradeTable.QuestionTable;
import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.gbk.view.grade.Grade;
import com.tallezo.mapleta.gbk.view.gradeline.UserData;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;

import gateway.AnswerSheet;
import gateway.ClassConf;
import gateway.Student;
import gateway.question.Question;
import gateway.response.Response;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

public class AssignmentDetails extends ControllerSupport {
	
	protected static Log log = LogFactory.getLog(AssignmentDetails.class);
     
    //==================================================================
    //  METHODS
    //==================================================================
    /*(non-Javadoc)
     * @see org.apache.struts.tiles.ControllerSupport#execute(org.apache.struts.tiles.ComponentContext, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, javax.servlet.ServletContext)
     */
    public void execute(ComponentContext cc, final HttpServletRequest request, HttpServletResponse response, ServletContext context) throws Exception {
        QuestionTable questionTable;
        // The session's form is preferred; the request's form is used only when the session has
        // none.
        ViewSearchForm viewSearchForm = (ViewSearchForm) request.getSession().getAttribute("viewSearchForm");
        
        if(viewSearchForm == null){
            viewSearchForm = (ViewSearchForm)request.getAttribute("viewSearchForm");
        }
        
        Context cxt = Context.getContext(request.getSession());
        questionTable = (QuestionTable) request.getSession().getAttribute("questionTable");
        // The rebuild runs only while the session holds no table, so later requests in the same
        // session get the stored table unchanged.
        if(questionTable==null){
            try{
                questionTable = processQuestions(viewSearchForm, cxt);
                questionTable.setComparator(new QuestionDetailComparator());  //use the comparator
                questionTable.initialize();
                // Position is the answer-sheet index each line was given in processQuestions.
                viewSearchForm.setSort("sort.position");
            } catch (Exception e){
                ActionMessages msgs = new ActionMessages();
                msgs.add("org.apache.struts.action.ERROR", new ActionMessage("gbk.error.process.msg"));
                request.setAttribute("org.apache.struts.action.ERROR", msgs);
                
                ClauseBean clauseBean = ClauseBean.buildClauseBean(viewSearchForm);
                String msg = String.format("An error occurred parsing grades (classid:%d) %s: ", Long.valueOf(cxt.getCid()), clauseBean);
                log.error(msg,e);
            }    
        }
        cc.putAttribute("questionTable",questionTable);
        request.getSession().setAttribute("questionTable",questionTable);
    }
    
	protected QuestionTable processQuestions(ViewSearchForm viewSearchForm, Context cxt) throws Exception {
		// The chain runs from profile to class configuration, student by uid, test record by the
		// form's trId, answer sheet and assignment; a failure at any step propagates to execute's
		// catch.
		UserDTO userDTO = ServiceFactory.profileService().findProfileByUid(viewSearchForm.getUserId());
        // Ids are converted through their decimal string into Integer, so an id outside int range
        // throws NumberFormatException.
        UserData user = new UserData(new Integer("" + userDTO.getId()), userDTO.getGivenName(), userDTO.getMi(), userDTO.getSn(), userDTO.getUid(), userDTO.getEmail(), userDTO.getStudentID());
        ClassDTO classDTO = cxt.getClassDTO();
        ClassConf cc = SystemConf.getClassConf(classDTO);
        Student st = cc.getStudent(userDTO.getUid());
        Student.TestRecord tr = st.getTestRecordById(viewSearchForm.getTrId());
        AnswerSheet sheet = tr.getAnswerSheet();
        AssignmentDTO assignmentDTO = sheet.getAssignment().getAssignmentDTO();
        
    	QuestionTable questionTable =
    		new BestQuestionTable(viewSearchForm.getNumberOfRows());
    	
    	// The loop index is both the line's position and its key in the table; an empty sheet
    	// yields an empty table.
    	for(int i = 0; i < sheet.getSize(); i++){
            String quInHtml = sheet.getQuestionInHTML(i,cxt.getRole());
            Question qu = sheet.getQuestion(i);
            QuestionDetail d = new QuestionDetail();
            d.setResponse(quInHtml);
            Response r = sheet.getResponse(i); 
            // The searchable text is the response's string form, or empty when the item has no
            // response.
            d.setSearchableResponse(r == null ? "" : r.toString());
            Float score = new Float(sheet.getGrade(i)); 
            Double total = new Double(sheet.getWeighting(i));
            // The weighted grade is grade times weighting, out of the weighting: a grade of 0.5
            // with weighting 4 gives 2.0 out of 4.0.
            Grade grade = new Grade(0, score * total.floatValue(), total );
            d.setWeightedGrade(grade);
            d.setGrade(score);
            d.setPosition(i);
            d.setComment(sheet.getComment(i));
            // The question is loaded again from the question service by the sheet question's
            // database id.
            d.setQuestion(ServiceFactory.questionService().getQuestion(qu.getDbId())); 
            d.setTrId(new Integer("" + viewSearchForm.getTrId()));
            d.setUserId(new Integer("" + userDTO.getId()));
            d.setAssignmentId(new Integer("" + assignmentDTO.getId()));
            // Start, end, duration and the active and fully graded flags are the same test
            // record's values on every line; attempts is fixed at 1.
            d.setStart(tr.getStart());
            d.setEnd(tr.getLastAction());
            d.setAttempts(1);
            d.setDuration(tr.getDuration());
            d.setActive(tr.isActive());
            d.setFullyGraded(tr.isFullyGraded());
            d.setId(new Integer("" + sheet.getAnswerSheetItemDTO(i).getId()));

            QuestionLine line = new QuestionLine(user,d, classDTO.getName());
            questionTable.addQuestionLine(i,line);
        }
    	
    	return questionTable;
	}
}
