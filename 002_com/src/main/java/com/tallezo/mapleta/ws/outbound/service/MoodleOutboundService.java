/*
 * Sends grades to a Moodle endpoint as XML and reports the outcome as an OutboundStatusResponse
 * instead of throwing. pushGrade builds a request for one test record, posts it to the grade URL
 * and notifies the administrator on failure. pushGrades posts a whole map of grade books to the
 * gradelist URL. Both go through doPushGrades, which configures XStream and posts with the
 * inherited postMapleTAXmlData. Error responses carry code 1, and code 100 means there was no
 * score to send.
 */
package com.tallezo.mapleta.ws.outbound.service;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.utilities.web.UTF8Encoder;
import com.tallezo.mapleta.ws.outbound.base.IOutboundService;
import com.tallezo.mapleta.ws.outbound.base.OutboundService;
import com.tallezo.mapleta.ws.outbound.element.GradeBookElement;
import com.tallezo.mapleta.ws.outbound.element.GradeElement;
import com.tallezo.mapleta.ws.outbound.element.OutboundStatusElement;
import com.tallezo.mapleta.ws.outbound.factory.OutboundResourceFactory;
import com.tallezo.mapleta.ws.outbound.request.GradeRequest;
import com.tallezo.mapleta.ws.outbound.response.OutboundStatusResponse;
import com.tallezo.mapleta.ws.util.WsUtils;
import com.thoughtworks.xstream.XStream;

import gateway.Assignment;
import gateway.ClassConf;
import gateway.Student;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Map;

public class MoodleOutboundService extends OutboundService implements IOutboundService {

    public OutboundStatusResponse pushGrade(ClassConf cc,
                                            Student student,
                                            Student.TestRecord testRecord) {

        Assignment assignment = testRecord.getAssignment();

        GradeRequest grades = new GradeRequest();

        // Builds the nesting request, then book element, then grade element, which doPushGrades
        // serializes.
        GradeBookElement book = getElementFromTestRecord(cc, assignment);
        grades.addElement(book);
        GradeElement element = getSubelementFromTestRecord(cc,student,testRecord);
        book.addElement(element);
        
        // A null score sends nothing, and the caller gets code 100 rather than an error.
        if(element.getScore()!=null){
            OutboundStatusResponse r;
            try {
                r = doPushGrades(grades,OutboundResourceFactory.gradeURL());
            } catch (MalformedURLException e) {

                e.printStackTrace();
                // The notice combines the class name, the student login, the unescaped book name
                // and the exception text.
                WsUtils.notifyAdmin(MessageUtils.getMessage("WS.FailureNotification.Message",
                        new Object[]{cc.getClassName(),element.getUserLogin(),UTF8Encoder.unescape(book.getName(),false),e.getMessage()}), cc);                
                return error(MessageUtils.getMessage("MoodleOutboundService.Error.CannotResolveServerAddress"));
            }
            
            // notify admin if pushing the individual grade failed
            if(r.getStatus().getCode() != 0) {
                WsUtils.notifyAdmin(MessageUtils.getMessage("WS.FailureNotification.Message",
                        new Object[]{cc.getClassName(),element.getUserLogin(),UTF8Encoder.unescape(book.getName(),false),r.getStatus().getMessage()}), cc);
            }
            
            return  r;
        }else{
            return empty(MessageUtils.getMessage("MoodleOutboundService.Msg.NothingToTransfer"));
        }        
    }
    
    public OutboundStatusResponse pushGrades(ClassConf cc, Map<Long, GradeBookElement> gradeMap) {
        OutboundStatusResponse r;
        GradeRequest grades = new GradeRequest();
        // Unlike pushGrade, this path makes no score or empty-map check and sends no admin notice
        // on failure.
        grades.addElements(gradeMap.values());

        try {
            r = doPushGrades(grades, OutboundResourceFactory.gradeListURL());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return error(MessageUtils.getMessage("MoodleOutboundService.Error.CannotResolveServerAddress"));
        }

        return r;
    }
    
    private OutboundStatusResponse error(String message) {
        OutboundStatusResponse response = new OutboundStatusResponse();
        OutboundStatusElement r = response.getStatus();
        // Code 1 marks a failure, which pushGrade treats as nonzero and reports to the admin.
        r.setCode(1);
        r.setMessage(message);
        return response;
    }
    
    private OutboundStatusResponse empty(String message) {
        OutboundStatusResponse response = new OutboundStatusResponse();
        OutboundStatusElement r=response.getStatus();
        // Code 100 separates "nothing to transfer" from success (0) and failure (1).
        r.setCode(100);
        r.setMessage(message);
        return response;
    }

    private OutboundStatusResponse doPushGrades(GradeRequest o, URL url) {
        XStream xstream = new XStream();
        // Default security is applied first, and then only types under the outbound package are
        // allowed.
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[] {"com.tallezo.mapleta.ws.outbound.**"});
        // These aliases set the XML names Request, element, subelement, Response and status for
        // the mapped classes.
        xstream.alias("Request", GradeRequest.class);
        xstream.alias("element", GradeBookElement.class);
        xstream.alias("subelement",GradeElement.class);
        xstream.alias("Response", OutboundStatusResponse.class);
        xstream.alias("status", OutboundStatusElement.class);
        
        try {
            // Any exception, for example a refused connection, becomes a code 1 response with a
            // "server not accessible" message.
            return postMapleTAXmlData(url,xstream,o);
        } catch (Exception e) {
            //exception here could be a ConnectException
            e.printStackTrace();            
            return error(MessageUtils.getMessage("MoodleOutboundService.Error.ServerNotAccessible"));
        } 
    }
    
    private GradeElement getSubelementFromTestRecord(ClassConf cc, Student student, Student.TestRecord testRecord) {
        GradeElement gradeElement = new GradeElement();        
        
        gradeElement.setUserLogin(student.getLogin());
        gradeElement.setScore(WsUtils.getScore(cc, student, testRecord));
        // The last action time is the fallback grade date, used unless a stored answer-sheet grade
        // date is found below.
        gradeElement.setDateGraded(testRecord.getLastAction().getTime());
        gradeElement.setExternalData(testRecord.getExternalData());
        
        //Check to see if we have a grade date for the answer sheet
        Date date = null;
        try {
            // A failed lookup is only printed, so the date stays null and the fallback is kept.
            date = ServiceFactory.answerSheetItemGradeService().getGradeDateByTestRecord(testRecord.getId());
        } catch (ServiceProviderException e) {
            e.printStackTrace();
        }
        // With no stored grade date, the last action time set above is kept.
        if (date != null) {
            gradeElement.setDateGraded(date.getTime());
        }

        return gradeElement;
    }

}
