/*
 * Builds a grade outcome for one student's test record and pushes it to the launching system as a
 * fractional score. The score, names and IDs are captured when the outcome is constructed. save()
 * then runs sendRequest and logs any exception. sendRequest acts only on a fully graded, inactive
 * record whose external data holds launch keys. It then looks up the stored launch and that
 * consumer's shared secret and sends a replace-result. It deletes the launch on success, or logs
 * details and emails a failure notice on error.
 */
package com.tallezo.mapleta.lti.outcomes;

import com.google.gson.Gson;
import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.lti.plainoldxml.IMSPOXRequest;
import com.tallezo.mapleta.mail.mailsender.IMailSender;
import com.tallezo.mapleta.mail.mailsender.MailSenderFactory;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.lti.LTILaunchDTO;
import com.tallezo.mapleta.ws.util.WsUtils;

import edu15.Properties;

import gateway.ClassConf;
import gateway.Student;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LTIOutcome {

    /** logger */
    private final Log logger = LogFactory.getLog(LTIOutcome.class);

    /**
     * The private constructor means outer instances come only from constructGrade, where each one
     * exists to own a GradeType and lend it the logger and emailNotify.
     */
    private LTIOutcome(){}

    /**
     * Creates a grade outcome
     * @param classConf
     * @param student
     * @param active
     * @return
     */
    public static Type constructGrade(ClassConf classConf, Student student, Student.TestRecord active) {
        // GradeType is an inner class, so it needs an enclosing LTIOutcome; a fresh one is made
        // per grade, and it is never null here.
        return new LTIOutcome().new GradeType(classConf, student, active);
    }

    /**
     * Abstract class
     */
    public abstract class Type {

        /**
         * Send request
         */
        public void save() {
            // Any failure from sendRequest stops here and is only logged, so callers of save never
            // see an exception.
            try {
                sendRequest();
            } catch(Exception e) {
                // Logged through the enclosing outcome's logger, which every Type shares with its
                // outer instance.
                logger.error("Unable to send LTI outcome request", e);
            }
        }

        /**
         * Sends the outcome request
         * @throws Exception
         */
        protected abstract void sendRequest() throws Exception;

    }

    /**
     * class GradeType
     */
    private class GradeType extends Type {

        /** test record */
        private Student.TestRecord active;

        /**
         * These values are copied at construction, so sendRequest and the failure email use the
         * state as it was when the outcome was built.
         */
        private String className;
        private long instructorId;
        private String userLogin;
        private float score = 0;

        /** class ID */
        private long classId;

        /** assignment ID */
        private long assignmentId;
        private String assignmentName;

        /**
         * Constructor
         * @param classConf
         * @param student
         * @param active
         */
        private GradeType(ClassConf classConf, Student student, Student.TestRecord active) {
            // The score is computed once here, before any send, so a later change to the record
            // does not alter what is pushed.
            this.active = active;
            this.className = classConf.getClassName();
            this.instructorId = classConf.getInstructorId();
            this.userLogin = student.getLogin();
            // For adaptive assignments the denominator is the grade's total rather than the
            // assignment's; e.g. a raw score of 7 over a total of 10 gives 0.7, later sent as the
            // string "0.7".
            if (active.getAssignment().isAdaptive()) {
                score = (float)(WsUtils.getScore(classConf, student, active) / active.getGrade().getTotal());
            } else {
                score = (float)(WsUtils.getScore(classConf, student, active) / active.getAssignment().getTotal());
            }
            classId = classConf.getClassId();
            assignmentId = active.getAssignmentContentId();
            assignmentName = active.getAssignment().getName();
        }

        /**
         * Send request
         */
        @Override
        protected void sendRequest() throws Exception {
            // Repeats the caller's guard so a Type built for an unfinished or still-running
            // attempt sends nothing.
            if(active.isFullyGraded() && !active.isActive()) {

                // get external data from test record
                String externalData = active.getExternalData();
                // Without non-empty external data there are no launch keys, so nothing is sent and
                // nothing is reported.
                if (externalData != null && !"".equals(externalData)) {
                    Gson gson = new Gson();
                    // The external data must be a JSON object; its consumer key, context id and
                    // resource link id entries, together with the user, class and assignment,
                    // select the launch.
                    HashMap<String, String> hashMap = gson.fromJson(externalData, HashMap.class);

                    // find the LTI launch
                    LTILaunchDTO ltiLaunch = ServiceFactory.ltiLaunchService().findLaunch(
                            hashMap.get("oauth_consumer_key"),
                            hashMap.get("context_id"),
                            hashMap.get("resource_link_id"),
                            userLogin,
                            classId,
                            assignmentId);

                    // When no matching launch is stored, the push is skipped silently, with no log
                    // entry or email.
                    if (ltiLaunch != null) {
                        // send replace result
                        try {
                            // The shared secret is fetched by the launch's consumer key at send
                            // time and signs the request along with that key.
                            IMSPOXRequest.sendReplaceResult(ltiLaunch.getResultUrl(),
                                    ltiLaunch.getConsumerKey(),
                                    ServiceFactory.ltiKeySecretService().findByConsumerKey(ltiLaunch.getConsumerKey()).getSharedSecret(),
                                    ltiLaunch.getSourcedId(),
                                    String.valueOf(score));

                            // push successful
                            ServiceFactory.beginTransaction();
                            // Deletion runs in its own transaction only after the result was sent;
                            // if it fails it is rolled back, and the launch stays stored without
                            // any email being sent.
                            try {
                                ServiceFactory.ltiLaunchService().delete(ltiLaunch);
                                ServiceFactory.commitTransaction();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                ServiceFactory.rollbackTransaction();
                            }
                        }
                        catch (Exception e) {
                            // The diagnostic block, including the info-level dump of URL, key,
                            // sourced id and score, runs only when error logging is enabled.
                            if (logger.isErrorEnabled()) {
                                logger.error(e);
                                e.printStackTrace();
                                logger.info(
                                        new StringBuffer()
                                            .append("resultUrl:").append(ltiLaunch.getResultUrl()).append("\n")
                                            .append("consumerKey:").append(ltiLaunch.getConsumerKey()).append("\n")
                                            .append("sourcedId:").append(ltiLaunch.getSourcedId()).append("\n")
                                            .append("score:").append(score).append("\n")
                                            .append("userLogin:").append(userLogin).append("\n")
                                            .append("classId:").append(classId).append("\n")
                                            .append("assignmentId:").append(assignmentId).append("\n")
                                        .toString());
                            }

                            // push failed
                            String message = MessageUtils.getMessage("lti.gradepush.notification.failure", new Object[] {
                                    className,
                                    userLogin,
                                    assignmentName,
                                    e.getMessage() });
                            // The instructor's profile email is looked up by the ID captured at
                            // construction and passed as the extra recipient.
                            emailNotify(
                                    message,
                                    ServiceFactory.profileService().findProfileById(instructorId).getEmail());
                        }
                    }
                }
            }
        }
    }

    /**
     * Send email notification
     * @param message
     * @param additionalMailAddress
     */
    public void emailNotify(String message, String additionalMailAddress) {
        // Every exception here, including mail setup or send errors, is swallowed, so a failed
        // notification never disturbs the grade push.
        try {
            IMailSender mailSender = MailSenderFactory.sender();

            // set message
            mailSender.setTextMessage(message);

            // set subject line
            mailSender.setSubject(Properties.SYSTEM_TITLE
                    + " " + MessageUtils.getMessage("lti.gradepush.notification.header"));

            // Recipients are chosen in order. A given address is joined with WS_EMAILS, e.g. "a@x"
            // and "b@y" give "a@x;b@y". Otherwise WS_EMAILS is used if non-empty, and failing that
            // WS_EMAILS_CC.
            String toEmail = additionalMailAddress;
            if (toEmail != null && !"".equals(toEmail)) {
                toEmail = toEmail + ";" + Properties.WS_EMAILS;
            } else if (!"".equals(Properties.WS_EMAILS)) {
                toEmail = Properties.WS_EMAILS;
            } else {
                toEmail = Properties.WS_EMAILS_CC;
            }

            // set recipients
            if (!"".equals(toEmail)) {
                // Mail is sent only when a non-empty To list was found; CC and BCC always come
                // from the configured properties.
                mailSender.setToAddress(toEmail);
                mailSender.setCcAddress(Properties.WS_EMAILS_CC);
                mailSender.setBccAddress(Properties.WS_EMAILS_BCC);

                // send
                mailSender.send();
            }

        } catch (Exception e) {
            // ignore notification failures
        }
    }
}
