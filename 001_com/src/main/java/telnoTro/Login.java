/*
 * Finishes a proctored test. It handles the quit, view-details and view-grade actions; otherwise,
 * once a proctor has allowed it, it grades the student's active test record. After grading it
 * clears the authorization, emails the instructor when that is enabled, and records the test. It
 * then pushes the grade to each outside gradebook the session or the web-service settings call
 * for, and either shows the result page or forwards to the next requested test. display builds the
 * result page from the student's test record and the assignment's feedback policy, using the
 * request, student and record state held by the QuestionSheet superclass.
 */
package telnoTro;

import blackboard.plugin.Gradebook;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.bbvista.VistaGradebook;
import com.tallezo.mapleta.gateway.Redirect;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.lti.util.LtiUtils;
import com.tallezo.mapleta.mail.mailsender.IMailSender;
import com.tallezo.mapleta.mail.mailsender.MailSenderFactory;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.ws.WSProperties;
import com.tallezo.mapleta.ws.outbound.factory.OutboundServiceFactory;

import edu15.Properties;

import gateway.AnswerSheet;
import gateway.Assignment;
import gateway.ClassConf;
import gateway.Grade;
import gateway.Student;
import gateway.StudentGateway;

import telnoTro.authorize.Authorize;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import proctoredTest.QuestionSheet;

import skin.QuestionFrame;

import test.Test;

import viewRecord.TestDetails;
import viewRecord.ViewRecord;

public class Login extends QuestionSheet {

	/**
	 * Module directory that holds this page's files; RESULT is the result page that display
	 * renders.
	 */
	public static final File GRADE_PROCTORED_TEST = new File(
			SystemConf.MODULES, "telnoTro");

	static final File RESULT = new File(GRADE_PROCTORED_TEST, "result.html");

	/**
	 * Line break placed after each line of the notification email.
	 */
	private static final String CRLF = "\r\n";

	/**
	 * Dispatches on the actionID parameter, which defaults to empty. The first three actions
	 * return before the active record is checked, so viewing details or a grade needs no grading
	 * authorization.
	 */
	public void run() {
		String action = cgi.getProperty("actionID", "");
		if (action.equals("quit_save")) {
			QuestionFrame fr = new QuestionFrame(this);
			fr.setContent(CLOSE_AND_REFOCUS);
			fr.manage();
			return;
		} else if (action.equals("viewdetails")) {
			run(TestDetails.class);
			return;
		} else if (action.equals("viewgrade")) {
			display();
			return;
		}

		// Everything below works on the active ungraded test record, so its absence is reported as
		// an error.
		if (active == null) {
			die(MessageUtils.getMessage("Login.NoUngradedTestRecord1")
					+ MessageUtils.getMessage("Login.NoUngradedTestRecord2"));
		}

		if (securityProblem()) {
			return;
		}

		 // Grading happens only under ALLOW_GRADING. Resetting to ALLOW_NOTHING right after
		 // grading means a further grading attempt needs a new proctor authorization.
		 if (student.isAllowed(StudentGateway.AUTHORIZATION_TYPE.ALLOW_GRADING)) {
			 active.grade();

			// reset the student authorization
			 student.setAllow(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING,
		                active.getAnswerSheet().getAssignment(), null);
			 
			 // An email failure only raises a popup, so recording and grade pushing still go
			 // ahead.
			 try {
				 sendEmailNotification(student);
			 } catch (IOException e) {
				 popup(MessageUtils.getMessage("Login.UnableToEmailInstructor"));
			 }
			 
			 // record returns the saved test's ID, and a value of 0 is treated as a failed save.
			 long testID = active.record();
			 if (testID == 0) {
				 die(MessageUtils.getMessage("Login.ErrorSavingTest"));
			 }
			 
			 	// These pushes are independent, so one session can trigger several of them. A
			 	// failure in the web-service push is printed and does not stop the later pushes.
			 	if(isBBSession()) {
			 		recordBBGrades();
			 	}
			 	
			 	if(WSProperties.pushGradeAllowed()) {
			 		try {
						OutboundServiceFactory.service().pushGrade(getClassConf(), student, active);
					} catch (Exception e) {
						e.printStackTrace();
					}
			 	}
			 	
			 	if(isVistaSession()) {
			 		recordVistaGrades();
			 	}
			 	
			 	if (Context.getContext(getHttpServletRequest()).isLtiLaunch()) {
			 		LtiUtils.pushGrade(getClassConf(), student, active);
			 	}
			 	

	            // show-results defaults to "true", so the result page is skipped only when the
	            // request sends some other value.
	            if (cgi.getProperty("show-results", "true").equals("true")) {
	                display();
	            } else {
	                // skip the results and forward to the test page,
		            // passing the requested test on through cgi.
		            cgi.put("modeRequested", StudentGateway.AUTHORIZATION_TYPE.ALLOW_NEW_TEST.toString());
		            // The requested test name and ID are moved from requestedTest and
		            // requestedTestId into the keys the test page reads, and remove drops the old
		            // keys from what gets forwarded.
		            cgi.put("testName", cgi.remove("requestedTest"));
		            cgi.put("testId", cgi.remove("requestedTestId"));
		            
		           
		            Redirect redirect = new Redirect();
		            redirect.setParameterMap(cgi.getParameterMap());
		            // the current action is not passed on to the test page
		            redirect.removeParameter("actionID");
		            redirect.setLocation(Test.class.getName());
		            redirect.setTarget("_top");
		            redirect.doForward(this.getHttpServletRequest(), this.getHttpServletResponse());
	            }
		            
		            
		 } else {
			// grading requires proctor authorization
			 cgi.put("authorizeMessage", MessageUtils.getMessage("Login.NeedProctorAuthorization"));
			 // Tells the authorization page which authorization mode is being requested.
			 cgi.getRequest().setAttribute("modeRequested", StudentGateway.AUTHORIZATION_TYPE.ALLOW_GRADING.name());
	         run(Authorize.class);
		}
	}

	
	private void recordBBGrades() {
		Gradebook.add(this.getClassConf(), this.student, this.active);
	}
	
	private void recordVistaGrades() {
		// The grade type is looked up first and passed to the gradebook along with the active
		// record.
		String gradeType = getVistaGradeType();
		VistaGradebook.add(this.getClassConf(), this.active, gradeType);		
	}
	
	/**
	 * Renders the result page from the student's test record. Any exception while filling in the
	 * values puts its message in the result slot, and the frame is still titled and shown.
	 */
	private void display() {
		 QuestionFrame fr = new QuestionFrame(this);
	        try {
	            Student.TestRecord tr = student.getTestRecord();
	            if (tr == null) {
	                die(MessageUtils.getMessage("Login.NoTestRecordsInMemory"));
	            }
	            AnswerSheet sheet = tr.getAnswerSheet();
	            Assignment asgn = sheet.getAssignment();

	            cgi.put("result", Grade.getGrade(sheet).report());
	            String resultsPageText = asgn.getExitText();
	            cgi.put("resultsPageText", resultsPageText);
	            fr.setAction(Login.class.getName());

	            // When there is no assignment, a default FeedbackPolicy is used.
	            Assignment.FeedbackPolicy fbPolicy = (asgn != null ? asgn.getFeedbackPolicy() : new Assignment.FeedbackPolicy());

	            boolean displayDetails = true;
	            // Delayed feedback always hides the details. The delay notice and expiry date are
	            // added only while the effective restriction date is still ahead: a date next week
	            // sets feedback to delayed, while a past date adds nothing.
	            if (fbPolicy.isDelayedFeedback()) {
	                displayDetails = false;

	                if (asgn != null && asgn.hasEffectiveRestrictFeedbackDate()) {
	                    // the professor set a deadline, pass on the information
	                    Date date = asgn.getEffectiveRestrictFeedbackDate();
	                    if (new Date().before(date)) {
	                        cgi.put("feedback", "delayed");
	                        cgi.put("expiry date", SystemConf.getDate(date));
	                    }
	                }
	            } else {
	                // 3: neither comments nor answers are shown
	                if (fbPolicy.getCommentPolicy() == 3 && fbPolicy.getAnswerPolicy() == 3) {
	                    displayDetails = false;
	                }
	            }
	            if (displayDetails) {
	                cgi.put("details", ViewRecord.displayTestDetails(sheet));
	                fr.setActiveButton("MenuItem.actions.assignment.viewdetails", true);
	            }
	            fr.setActiveButton("MenuItem.actions.assignment.help", false);
	            // if the student got in, they can leave.
	            fr.setActiveButton("MenuItem.actions.assignment.quit_save", true);

	            cgi.put("isGradeReported", String.valueOf(fbPolicy.isGradeReported()));
	            cgi.put("className", getClassName());
	            cgi.put("testName", testName);
	            cgi.put("testId", String.valueOf(testId));

	        } catch (Exception e) {
	            cgi.put("result", e.getMessage());
	        }
	        fr.setModuleTitle(testName);
	        fr.setContent(RESULT);

	        // The view-grade button is turned off because this page is itself the grade view.
	        fr.setActiveButton("MenuItem.actions.assignment.viewgrade", false);

	        fr.manage();
	}

	/**
	 * Only proctored assignments may be graded here. Any other mode ends in an error message that
	 * names the assignment class.
	 */
	protected boolean securityProblem() {
		if (active.getMode() != Assignment.Mode.PROCTORED) {
			die(MessageUtils.getMessage(
							"Login.CannotGradeAsProctoredTest", 
							new Object[] {active.getAssignmentClassName()}));
		}

		return false;
	}

	/**
	 * Send an email to the instructor with the grade information.
	 */
	public static void sendEmailNotification(Student student)
			throws IOException {
		// Mail goes out only when system email is enabled, and a warning is logged when it is not.
		// The assignment must also have email notification turned on.
		Student.ActiveTestRecord active = student.getActive();
		Grade gr = active.getGrade();
		Assignment asgn = active.getAnswerSheet().getAssignment();
		ClassConf cc = student.getActiveClass();
		String address = asgn.getAddress();
		if (!SystemConf.isEmailEnabled()) {
			if (log.isWarnEnabled()) {
				log.warn(String
						.format("Cannot email grades to '%s' for student:'%s', assignment:'%s', class:'%s'",
								address, student.getLogin(), asgn.getName(),
								cc.getClassName()));
			}
			return;
		}

		if (!asgn.isEmailNotified()) {
			return;
		}

		Date now = new Date();
		String time = SystemConf.getTime(now);
		String date = SystemConf.getDate(now);

		StringBuffer message = new StringBuffer();
		message.append(MessageUtils.getMessage("Login.Class")).append(
				cc.getClassName())
				.append(CRLF)
				.append(MessageUtils.getMessage("Login.Assignment"))
				.append(active.getAssignmentClassName())
				.append(CRLF)
				.append(MessageUtils.getMessage("Login.Date"))
				.append(time).append(", ").append(date).append(CRLF)
				.append(MessageUtils.getMessage("Login.Student"))
				.append(student.getFullName()).append(CRLF)
				.append(MessageUtils.getMessage("Login.StudentID"))
				.append(student.getSID()).append(CRLF)
				.append(MessageUtils.getMessage("Login.Grade"))
				.append(gr.summary()).append(CRLF)
      	.append(CRLF)
				.append(
				    MessageUtils.getMessage("Login.AutoGenEmailMsg", new Object[] {"Maple T.A. 5.0", CRLF}));

		try {
			// The recipient is the assignment's own address, the same one named in the warning
			// above.
			IMailSender mailSender = MailSenderFactory.sender();
			mailSender.setTextMessage(message.toString());
			mailSender.setSubject(Properties.SYSTEM_TITLE
					+ MessageUtils.getMessage("Login.Results"));
			mailSender.setToAddress(asgn.getAddress());
			mailSender.send();

		} catch (Exception e) {
			// ignore error
		}
	}

}
