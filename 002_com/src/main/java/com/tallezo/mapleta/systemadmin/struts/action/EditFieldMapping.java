/*
 * Handles editing an existing LTI field mapping, behind the same EDIT_SYSTEM_SETTINGS check as the
 * add action. "cancel" returns to "finish". "save" writes a DTO built from the posted form fields
 * inside a transaction. Any other action type reads the "id" request parameter, loads that record,
 * and shows "editfield" with the record and the unique user fields.
 */
package com.tallezo.mapleta.systemadmin.struts.action;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.lti.LTIFieldMappingDTO;
import com.tallezo.mapleta.roleprivileges.SystemPrivilege;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.systemadmin.struts.actionform.FieldMappingForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Processing the edit Field Mapping.
 * 
 */
public class EditFieldMapping extends Action
{

    /**
     * Processing the edit Field Mapping, see
     * {@link org.apache.struts.action.Action#execute(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)}
     */
    public ActionForward execute( ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response ) throws Exception {

        Context context = Context.getContext( request );
        // A null context is treated as unauthorized and sent to "login"; null is returned if that
        // lookup throws.
        if( context == null || ( context != null && context.notAuthorized( SystemPrivilege.EDIT_SYSTEM_SETTINGS ) ) ) {
            try {
                return mapping.findForward( "login" );
            } catch( Exception e ) {
                e.printStackTrace();
                return null;
            }
        }

        FieldMappingForm actionForm = (FieldMappingForm)form;

        if( actionForm.getActionType().equals( "cancel" ) ) {
            return mapping.findForward( "finish" );
        }

        if( actionForm.getActionType().equals( "save" ) ) {

            // A ServiceProviderException rolls back the transaction and is passed on to the caller.
            ServiceFactory.beginTransaction();

            try {

                // The DTO is built exactly as in AddFieldMapping. The id comes from the posted
                // form, not from the "id" request parameter that the load path uses.
                ServiceFactory.ltiFieldMappingService().save(
                        new LTIFieldMappingDTO( actionForm.getFieldMappingId(), actionForm.getExternalParameter(),
                                actionForm.getUserProfileField(), actionForm.getPriority() ) );

                ServiceFactory.commitTransaction();
            } catch( ServiceProviderException e ) {
                e.printStackTrace();
                ServiceFactory.rollbackTransaction();
                // After the rollback the exception goes on to Struts, so no forward is returned on
                // a failed save.
                throw e;
            }
            return mapping.findForward( "finish" );
        }
        else {

            // otherwise load the selected record
            long ltiFieldMappingId = -1;

            if( request.getParameter( "id" ) != null ) {
                // Long.valueOf throws NumberFormatException for a non-numeric value such as "abc";
                // the Long result is unboxed into the long.
                ltiFieldMappingId = Long.valueOf( (String)request.getParameter( "id" ) );
            }

            // The result is cast and stored without a null check, so the view receives whatever
            // findByTheId returns for an unknown id.
            LTIFieldMappingDTO fieldMapping = (LTIFieldMappingDTO)ServiceFactory.ltiFieldMappingService()
                    .findByTheId( ltiFieldMappingId );

            // Otherwise, show the form
            request.setAttribute( "userProfileFieldList", UserDTO.getAllUniqueFields() );
            request.setAttribute( "fieldMapping", fieldMapping );

            // Only this branch shows the edit page; save and cancel return "finish".
            return mapping.findForward( "editfield" );
        }
    }
}
