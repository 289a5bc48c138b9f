package com.tallezo.mapleta.ws.util;

import blackboard.plugin.Gradebook;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.bbvista.VistaGradebook;
import com.tallezo.mapleta.mail.mailsender.IMailSender;
import com.tallezo.mapleta.mail.mailsender.MailSenderFactory;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.SessionManager;
import com.tallezo.mapleta.utilities.web.filter.UTF8Filter;
import com.tallezo.mapleta.ws.WSProperties;
import com.tallezo.mapleta.ws.base.request.Request;
import com.tallezo.mapleta.ws.exception.WsException;
import com.tallezo.mapleta.ws.inbound.element.InboundStatusElement;
import com.tallezo.mapleta.ws.inbound.response.InboundStatusResponse;
import com.tallezo.mapleta.ws.outbound.bean.AssignmentLauncherBean;
import com.tallezo.mapleta.ws.outbound.factory.OutboundServiceFactory;
import com.tallezo.mapleta.ws.session.WsSession;
import com.thoughtworks.xstream.XStream;

import edu15.Properties;

import gateway.Assignment;
import gateway.ClassConf;
import gateway.Student;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import server.Base64;

public class WsUtils
{
    
    /**
     * Validate the incoming request for correctness for signature and
     * timeout (i.e. if the request is stalled).
     * 
     * @param request
     * @throws WsException
     */
    public static void checkRequest(Request request) throws WsException
    {
        // is the request still valid?
        long currentTime = System.currentTimeMillis();
        if ((Math.abs(currentTime - request.getTimestamp().longValue()) / 1000) > WSProperties.WS_REQUEST_TIMEOUT)
        {
            throw new WsException(MessageUtils
                    .getMessage("msg.WS.Exception.RequestHasExpired"));
        }
        
        // validate the signature
        String signature = WsUtils.getSignature(request.getTimestamp()
                .toString());
        if (!WsUtils.signaturesMatch(signature, request.getSignature()))
        {
            throw new WsException(MessageUtils
                    .getMessage("msg.WS.Exception.InvalidRequest"));
        }
    }
    
    /**
     * Compares two signatures in time independent of where they differ.
     * 
     * @param expected
     * @param actual
     * @return
     */
    private static boolean signaturesMatch(String expected, String actual)
    {
        if (actual == null || expected.length() != actual.length())
        {
            return false;
        }
        int diff = 0;
        for (int i = 0; i < expected.length(); i++)
        {
            diff |= expected.charAt(i) ^ actual.charAt(i);
        }
        return diff == 0;
    }
    
    /**
     * Report authorization error to the caller
     * 
     * @param response
     * @param serviceKey
     * @throws IOException
     */
    public static void reportAuthorizationError(HttpServletResponse response,
            String serviceKey) throws IOException
    {
        WsUtils.reportError(response, MessageUtils.getMessage(
                "msg.WS.Exception.UnauthorizedAccess",
                new Object[] { MessageUtils.getMessage(serviceKey) }));
    }

    /*
     * Utility method to generate proper status error response  
     */
    public static void reportError(HttpServletResponse response, String message) throws IOException
    {        
        XStream xstream = new XStream();
        xstream.alias("Response", InboundStatusResponse.class);
        xstream.alias("status", InboundStatusElement.class);
        
        InboundStatusResponse statusResponse = new InboundStatusResponse();
        InboundStatusElement statusElement = new InboundStatusElement();
        statusResponse.setStatus(statusElement);
        statusElement.setCode(1);
        statusElement.setMessage(message);
                    
        xstream.toXML(statusResponse, response.getOutputStream());
    }
    
    /**
     * Error reporting method.
     * 
     * @param response
     * @param ex
     * @throws IOException
     */
    public static void reportError(HttpServletResponse response, Exception ex) throws IOException
    {
        WsUtils.reportError(response, ex.getMessage());
    }

    public static void reportEmpty(HttpServletResponse response) throws IOException
    {        
        XStream xstream = new XStream();
        xstream.alias("Response", InboundStatusResponse.class);
        xstream.alias("status", InboundStatusElement.class);
        
        InboundStatusResponse statusResponse = new InboundStatusResponse();
        InboundStatusElement statusElement = new InboundStatusElement();
        statusResponse.setStatus(statusElement);
        statusElement.setCode(100);         // this one is not an error
                    
        xstream.toXML(statusResponse, response.getOutputStream());
    }    
    
    /**
     * Get and remove assignment launcher bean from the session. If the bean is
     * there and matches the class and assignment, return it; otherwise return a new one.
     * 
     * @param request
     * @param classId
     * @param assignmentId
     * @return
     */
    public static AssignmentLauncherBean getAndDropAssignmentLauncherBean(
            HttpServletRequest request, long classId, long assignmentId)
    {
        HttpSession session = WsSession.getSession(request);
        AssignmentLauncherBean bean = null;

        if(session != null) {
            bean = (AssignmentLauncherBean) session
                    .getAttribute("wsAssignmentLauncherBean");
            session.removeAttribute("wsAssignmentLauncherBean");
        }
        
        if (bean == null ||
                assignmentId != bean.getAssignmentId().longValue() ||
                classId != bean.getClassId().longValue())
        {
            bean = new AssignmentLauncherBean(); 
        }
        
        return bean;
        
    }
    
    public static String makeRandomString(int length) {
        
        StringBuffer sb = new StringBuffer(length);
        Random rand = new Random(System.currentTimeMillis());
         
        for(int i=0; i<length; i++) {
            sb.append((char) ('a' + rand.nextInt(26)));
        }
        
        return sb.toString();
    }
    
    /**
     * Generates MD5 signature based on the source string and the shared secret, 
     * then encodes the MD5 using Base64 to make it safe for HTTP.
     * 
     * @param value
     * @return
     * @throws WsException
     */
    public static String getSignature(String value) throws WsException
    {
        StringBuffer sb = new StringBuffer(value);
        sb.append(edu15.Properties.WS_PASSWORD);
        return WsUtils.encode(sb.toString());
    }

    /**
     * Generates MD5 signature based on the source value and the shared secret, 
     * then encodes the MD5 using Base64 to make it safe for HTTP.
     * 
     * @param value
     * @return
     * @throws WsException
     */
    public static String getSignature(Long value) throws WsException
    {
        StringBuffer sb = new StringBuffer(value.toString());
        sb.append(edu15.Properties.WS_PASSWORD);
        return WsUtils.encode(sb.toString());
    }


    /**
     * This is used exclusively by getSignature
     * @param s
     * @return
     * @throws WsException
     */
    private static String encode(String s) throws WsException
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5sum = md.digest(s.getBytes("ISO-8859-1"));
            String b64string = Base64.encode(md5sum);
            return b64string;
        }
        catch (UnsupportedEncodingException e1)
        {
            throw new WsException(MessageUtils
                    .getMessage("msg.WS.Exception.JVMDoesNotSupportEncoding"));
        }
        catch (NoSuchAlgorithmException e2)
        {
            throw new WsException(MessageUtils
                    .getMessage("msg.WS.Exception.JVMDoesNotSupportMD5"));
        }
    }

    /**
     * Utility method to get the appropriate score for a given assignment taking into
     * account the grade export setting (best or average score). This variant takes
     * a Student object.
     * 
     *
     * @param classConf class the assignment belongs to
     * @param student Student object representing current student
     * @param active Student.TestRecord object whose score is used by default
     * @return
     */    
    public static Double getScore(ClassConf classConf, Student student, Student.TestRecord active)
    {
        Assignment asgn = active.getAssignment();
        Double score = active.getGrade().score();
        
        try {
            if(edu15.Properties.GRADE_EXPORT_TYPE == edu15.Properties.GradeExport.BEST) {
                score = ServiceFactory.testRecordService().getBestScore(classConf.getClassDTO().getCid(), student.getId(), asgn.getAssignmentContentId());
            }
            else if(edu15.Properties.GRADE_EXPORT_TYPE == edu15.Properties.GradeExport.AVERAGE) {
                score = ServiceFactory.testRecordService().getAverageScore(classConf.getClassDTO().getCid(), student.getId(), asgn.getAssignmentContentId());
            }            
        }
        catch(Exception e) {
            e.printStackTrace();
        }  
        
        return score;
    }
    
    /**
     * Utility method to get the appropriate score for a given assignment taking into
     * account the grade export setting (best or average score). This variant takes
     * a UserDTO object.
     * 
     *
     * @param classConf class the assignment belongs to
     * @param student UserDTO object representing the student
     * @param active Student.TestRecord object whose score is used by default
     * @return
     */    
    public static Double getScore(ClassConf classConf, UserDTO student, Student.TestRecord active)
    {
        Assignment asgn = active.getAssignment();
        Double score = active.getGrade().score();
        
        try {
            if(edu15.Properties.GRADE_EXPORT_TYPE == edu15.Properties.GradeExport.BEST) {
                score = ServiceFactory.testRecordService().getBestScore(classConf.getClassDTO().getCid(), student.getId(), asgn.getAssignmentContentId());
            }
            else if(edu15.Properties.GRADE_EXPORT_TYPE == edu15.Properties.GradeExport.AVERAGE) {
                score = ServiceFactory.testRecordService().getAverageScore(classConf.getClassDTO().getCid(), student.getId(), asgn.getAssignmentContentId());
            }            
        }
        catch(Exception e) {
            e.printStackTrace();
        }  
        
        return score;
    }
    
    public static void notifyAdmin(String message, ClassConf classConf)
    {
        if (WSProperties.emailAllowed())
        {
            try
            {
                IMailSender mailSender = MailSenderFactory.sender();
                mailSender.setTextMessage(message);
                mailSender.setSubject(Properties.SYSTEM_TITLE + " " + MessageUtils.getMessage("WS.FailureNotification.Header"));
                UserDTO instructor = ServiceFactory.profileService().findProfileById(classConf.getInstructorId());
                String toEmail = instructor.getEmail();
    			if (toEmail == null || "".equals(toEmail))
    			{
    				if (!"".equals(Properties.WS_EMAILS))
    					toEmail = Properties.WS_EMAILS;
    				else
    					toEmail = Properties.WS_EMAILS_CC;
    			}
    			else
    			{
    				toEmail += ";" + Properties.WS_EMAILS;
    			}

    			if (!"".equals(toEmail))
    			{
    			    mailSender.setToAddress(toEmail);
    			    mailSender.setCcAddress(Properties.WS_EMAILS_CC);
    			    mailSender.setBccAddress(Properties.WS_EMAILS_BCC);
    			    mailSender.send();
    			}
            }
            catch (Exception ex)
            {
            }
        }        
    }
    
    public static void pushGrade(ClassConf classConf, Student student, Student.TestRecord testRecord)
    {

        if(!testRecord.isFullyGraded() || testRecord.isActive()) {
            return;
        }
        
        // latest score
        if(UTF8Filter.accessDetails().isExternalSession(WSProperties.wsServerType.BLACKBOARD)) {
            Gradebook.add(classConf, student, testRecord);
        }
        
        if (WSProperties.pushGradeAllowed())
        {
            try
            {
                OutboundServiceFactory.service().pushGrade(classConf, student, testRecord);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        
        if(UTF8Filter.accessDetails().isExternalSession(WSProperties.wsServerType.WEBCT)) {
            String gradeType = SessionManager.getVistaGradeType(UTF8Filter.accessDetails().getRequest().getSession(false));
            VistaGradebook.add(classConf, testRecord, gradeType);
        }
    }

}
