/*
 * Answers a Struts web-service call that lists classes as XML. execute checks the web-service
 * session, takes the user from the session Context, and parses the request body with a restricted
 * XStream. It picks featured classes, the user's active classes, or one class by id for that user,
 * and filters each through createClassElement. It then writes a Response document or an empty
 * report, and any exception in parsing or lookup goes to WsUtils.reportError.
 */
package com.tallezo.mapleta.ws.struts.action;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.ws.inbound.element.ClassElement;
import com.tallezo.mapleta.ws.inbound.element.InboundStatusElement;
import com.tallezo.mapleta.ws.inbound.request.ClassRequest;
import com.tallezo.mapleta.ws.inbound.response.ClassResponse;
import com.tallezo.mapleta.ws.session.WsSession;
import com.tallezo.mapleta.ws.util.WsUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ClassAction extends Action
{
   /**
    * Shared by all instances; used only for debug output of requests and failures.
    */
   protected final static Log log = LogFactory.getLog(ClassAction.class);
    
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // An invalid session gets an authorization error and stops here, before the session
        // Context is read.
        if (!WsSession.isSessionValid(request)) {
            WsUtils.reportAuthorizationError(response, "service.WS.ClassService");
            return null;
        }
        
        Context taContext = Context.getContext(request.getSession());
        UserDTO user = taContext.getUser();
        
        ClassRequest classRequest = null;
        // The response keeps this list by reference, so elements added in the loop below are
        // serialized without setting the list again.
        ArrayList<ClassElement> list = new ArrayList<ClassElement>();
        ClassResponse classResponse = new ClassResponse();
        classResponse.setList(list);
        response.setContentType("text/xml");
        
        try {
            XStream xstream = new XStream();
            // Starts from deny-all and then allows null, primitives, String, any Collection
            // subtype and types under the inbound package. Any other class named in the XML makes
            // fromXML throw, which lands in the catch.
            xstream.addPermission(NoTypePermission.NONE);
            xstream.addPermission(NullPermission.NULL);
            xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
            xstream.allowTypes(new Class[] { String.class });
            xstream.allowTypeHierarchy(Collection.class);
            xstream.allowTypesByWildcard(new String[] { "com.tallezo.mapleta.ws.inbound.**" });
            // The root element must be named Request to map to ClassRequest.
            xstream.alias("Request", ClassRequest.class);
            classRequest = (ClassRequest)xstream.fromXML(request.getInputStream());
            log.debug(String.format("Request received: %s", classRequest));
            WsUtils.checkRequest(classRequest);
    
            List<ClassDTO> classList = new ArrayList<ClassDTO>();
            // A class id of 0 means no particular class, and the featured flag then picks between
            // the two list queries. A non-zero id, say 42, is looked up together with the user's
            // id, and a null result leaves the list empty.
            if (classRequest.getClassId() == 0) {
                if (classRequest.isFeatured()) {
                    classList = ServiceFactory.classesService().findFeatured();
                } else {
                    classList = ServiceFactory.classesService().findActiveByInstructorId(user.getId());
                }
            } else {
                ClassDTO classDTO = ServiceFactory.classesService().findByIdAndInstructorId(classRequest.getClassId(), user.getId());
                if (classDTO != null) {
                    classList.add(classDTO);
                }
            }
            
            for(ClassDTO classDTO: classList) {
                ClassElement element = createClassElement(classRequest, classDTO);
                if(element != null) {
                    list.add(element);
                }
            }
            
            // An empty list, including an unmatched id or every class filtered out, leads to
            // reportEmpty instead of a Response document.
            if (!list.isEmpty()) {
                xstream.alias("Response", ClassResponse.class);
                xstream.alias("element", ClassElement.class);
                xstream.alias("status", InboundStatusElement.class);
                xstream.toXML(classResponse, response.getOutputStream());
            } else {
                WsUtils.reportEmpty(response);
            }
        } catch(Exception ex){
            // Failures are logged at debug level only; the client sees them through reportError.
            log.debug(String.format("Invalid request received: %s", ex.getMessage()));
            WsUtils.reportError(response, ex);
        }
    
        // Returning null tells Struts not to forward, because the body has already been written.
        return null;
    }
    
    private ClassElement createClassElement(ClassRequest classRequest, ClassDTO classDTO) throws ServiceProviderException {
        // The condition reduces to open-for-registration requested and class locked. A request
        // with the flag set drops locked classes, and a request without it keeps every class.
        if (classRequest.isOpenForRegistration() && 
                (!classRequest.isOpenForRegistration() || classDTO.isRegistrationLocked())) {
            return null;
        }
        ClassElement classElement = new ClassElement();
        classElement.setId(classDTO.getCid());
        classElement.setName(classDTO.getName());
        // createClassElement runs inside execute's try, so an exception here turns the whole
        // request into an error report.
        classElement.setInstructor(classDTO.getInstructor().getCn());
        return classElement;
    }
}
