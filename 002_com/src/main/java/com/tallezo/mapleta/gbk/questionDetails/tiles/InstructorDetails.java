/*
 * Prepares a summary of one student's single test record for a Struts Tiles view. execute resets
 * the unsupported average result type with a warning. It then resolves the profile, class
 * configuration, student and test record from the view search form and session context, and wraps
 * the record in an AssignmentDetail. That detail and the profile go into the tile context, and the
 * form's assignment selection is narrowed to that record's assignment. AssignmentDetail copies the
 * record's fields once at construction and formats end time and duration for display.
 */
package com.tallezo.mapleta.gbk.questionDetails.tiles;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gbk.clause.ClauseBean;
import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.gbk.view.grade.Grade;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;

import gateway.ClassConf;
import gateway.Student;

import java.text.MessageFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

public class InstructorDetails extends ControllerSupport {

   protected static Log log = LogFactory.getLog(InstructorDetails.class);
     
  //==================================================================
  //	INNER CLASSES
  //==================================================================
  public class AssignmentDetail{
  	/**
  	 * Values copied from the test record when constructed; the setters change only this object.
  	 */
  	private String asgnName;
  	private Long asgnId;
  	private String className;
  	private Long classid;
  	private boolean active;
  	private Date start;
  	private Long duration;
  	/**
  	 * Holds the earned score against the assignment's total.
  	 */
  	private Grade score;
  	
  	public AssignmentDetail(Student.TestRecord tr){
  		this.asgnName = tr.getAssignmentContentName();
  		this.asgnId = tr.getAssignmentContentId();
  		this.className = tr.getAssignmentClassName();
  		this.classid = tr.getAssignmentClassId();
  		this.active = tr.isActive();
  		this.start = tr.getStart();
  		this.duration = tr.getDuration();
  		Float score;
  		try{
  			// An active record uses its running score and a finished one its grade's score(); if
  			// either throws, getScore() is tried again, and an exception from that leaves the
  			// constructor.
  			score = tr.isActive() ? tr.getScore().floatValue() : new Float(tr.getGrade().score()).floatValue();
  		} catch(Exception e){
  			score = tr.getScore().floatValue();
  		} 
  		Double total = tr.getAssignment().getTotal();
  		this.score = new Grade(0,score, total);
  	}
  	public Date getEnd(){
  		// There is no end while the record is active; otherwise the end is start plus the duration
  		// in milliseconds, so a 10:00 start with 5,400,000 ms ends at 11:30.
  		if (isActive()){
  			return null;
  		}else{
  			return new Date(getStart().getTime() + duration);
  		}
  	}
  	public TimeZone getTimeZone(){
  		// Every detail reports the time zone from system configuration.
  		return SystemConf.getTimeZone();
  	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public Long getAsgnId() {
		return asgnId;
	}
	public void setAsgnId(Long asgnId) {
		this.asgnId = asgnId;
	}
	public String getAsgnName() {
		return asgnName;
	}
	public void setAsgnName(String asgnName) {
		this.asgnName = asgnName;
	}
	public Long getClassid() {
		return classid;
	}
	public void setClassid(Long classid) {
		this.classid = classid;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	/**
	 * Returns display text rather than a number, while setDuration takes milliseconds.
	 */
	public String getDuration() {
		if (this.duration == null){
			return null;
		}
		
		// Milliseconds are truncated to whole minutes and split into minutes within the hour,
		// hours within the day and whole days: 90,060,000 ms gives 1501 minutes, hence 1 day, 1
		// hour and 1 minute.
		long totalMin = duration/(1000 * 60); 
		long min = totalMin  % 60;
		long hr  = totalMin / 60 % 24;
		long days  = (totalMin / (60 * 24));
		
		Long[] data = new Long[] {days, hr, min, totalMin};
		// Each part is blank when zero, and the last argument prints "0 min" only when total
		// minutes is 0. So 1501 minutes formats as "1 days 1 hrs 1 min " with a trailing space,
		// and anything under a minute as "0 min" preceded by three spaces.
		String msgFmt = "{0,choice,0#|0<{0,number} days} {1,choice,0#|0<{1,number} hrs} {2,choice,0#|0<{2,number} min} {3,choice,0#0 min|0<}";
		
		MessageFormat msg = new MessageFormat(msgFmt);
		return msg.format(data);
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public Date getStart() {
		return start;
	}
	public void setStart(Date start) {
		this.start = start;
	}
	public Grade getScore() {
		return score;
	}
	public void setScore(Grade score) {
		this.score = score;
	}
  	
  	
  }
  //==================================================================
  //    METHODS
  //==================================================================
  /*(non-Javadoc)
   * @see org.apache.struts.tiles.ControllerSupport#execute(org.apache.struts.tiles.ComponentContext, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, javax.servlet.ServletContext)
   */
  public void execute(ComponentContext componentContext, final HttpServletRequest request, HttpServletResponse response, ServletContext context) throws Exception {
      ViewSearchForm viewSearchForm = (ViewSearchForm) request.getSession().getAttribute("viewSearchForm");
      if(viewSearchForm == null){
          viewSearchForm = (ViewSearchForm)request.getAttribute("viewSearchForm");
      }
      // the average result type is not supported here; fall back to the default one
      if (viewSearchForm.getResultType() == 1){
    	  viewSearchForm.setResultType(0);
    	  ActionMessages msgs = new ActionMessages();
          msgs.add("org.apache.struts.action.ERROR", new ActionMessage("warning.resultType.average.notsupported"));
          request.setAttribute("org.apache.struts.action.ERROR", msgs); 
      }
      // Set on every request, not only when the result type was reset.
      request.setAttribute("hideAverageResultType", true);
      
      
      
      // The session exists here, because the getSession() calls above already opened or created
      // it.
      Context cxt = Context.getContext(request.getSession(false));
      try{
	      UserDTO userDTO = ServiceFactory.profileService().findProfileByUid(viewSearchForm.getUserId());
	      ClassDTO classDTO = cxt.getClassDTO();
	      ClassConf cc = SystemConf.getClassConf(classDTO);
	      Student st = cc.getStudent(userDTO.getUid());
	      Student.TestRecord tr = st.getTestRecordById(viewSearchForm.getTrId());
	      // Construction can throw through the score lookup; that is handled by the catch below.
	      AssignmentDetail asgnDetail = new AssignmentDetail(tr);
	      componentContext.putAttribute("asgnDetail", asgnDetail);
	      componentContext.putAttribute("selectedUser",userDTO);
	      Long[] asgnId = new Long[1];
	      // The form's assignment selection is narrowed to this record's assignment (content id).
	      asgnId[0] = tr.getAssignmentContentId();
	      // When the form came from the session, this narrowed selection stays on the session's
	      // form for later requests.
	      viewSearchForm.setAssignmentSelection(asgnId);

      } catch (Exception e){
	  		ActionMessages msgs = new ActionMessages();
	  		msgs.add("org.apache.struts.action.ERROR", new ActionMessage("gbk.error.process.msg"));
	  		request.setAttribute("org.apache.struts.action.ERROR", msgs);
	  		
	  		ClauseBean clauseBean = ClauseBean.buildClauseBean(viewSearchForm);
	  		
	  		String msg = String.format("An error occurred parsing grades (classid:%d) %s: ", Long.valueOf(cxt.getCid()), clauseBean);
	  		log.error(msg,e);
      }
  }
}
