/*
 * Handles the form for creating an LTI field mapping, for users whose session context does not
 * deny EDIT_SYSTEM_SETTINGS; everyone else is sent to the "login" forward. The form's action type
 * picks the path. "cancel" goes straight to "finish". "save" builds an LTIFieldMappingDTO from the
 * form's id, external parameter, user profile field and priority, and stores it in a transaction.
 * Any other value puts the unique user fields on the request and shows "addfield".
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
 * Processing the add Field Mapping.
 * 
 */
public class AddFieldMapping extends Action
{

    /**
     * Processing the add Field Mapping, see
     * {@link org.apache.struts.action.Action#execute(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)}
     */
    public ActionForward execute( ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response ) throws Exception {

        Context context = Context.getContext( request );
        // A null context is treated as unauthorized, and the short-circuit keeps notAuthorized
        // from being called on null.
        if( context == null || ( context != null && context.notAuthorized( SystemPrivilege.EDIT_SYSTEM_SETTINGS ) ) ) {
            try {
                return mapping.findForward( "login" );
            } catch( Exception e ) {
                e.printStackTrace();
                // If looking up the login forward throws, the trace is printed and null is
                // returned, so Struts gets no forward to follow.
                return null;
            }
        }

        FieldMappingForm actionForm = (FieldMappingForm)form;

        // equals is called on the returned value, so getActionType must not return null when this
        // action runs.
        if( actionForm.getActionType().equals( "cancel" ) ) {
            return mapping.findForward( "finish" );
        }

        if( actionForm.getActionType().equals( "save" ) ) {
            // The transaction opens before the save so that a ServiceProviderException can roll it
            // back. The user lands on "finish" only when the save worked.
            ServiceFactory.beginTransaction();

            try {
                ServiceFactory.ltiFieldMappingService().save(
                        new LTIFieldMappingDTO( actionForm.getFieldMappingId(), actionForm.getExternalParameter(),
                                actionForm.getUserProfileField(), actionForm.getPriority() ) );

                // The commit sits inside the try, so a ServiceProviderException thrown by the
                // commit itself also leads to a rollback.
                ServiceFactory.commitTransaction();
            } catch( ServiceProviderException e ) {
                e.printStackTrace();
                ServiceFactory.rollbackTransaction();
                // Only ServiceProviderException is caught here. It is rethrown after the rollback,
                // so Struts sees the failure instead of the "finish" forward.
                throw e;
            }

            return mapping.findForward( "finish" );
        }

        // Otherwise, show the form
        request.setAttribute( "userProfileFieldList", UserDTO.getAllUniqueFields() );

        // Reached for any action type other than "cancel" or "save"; the view reads its choices
        // from "userProfileFieldList".
        return mapping.findForward( "addfield" );
    }

}
