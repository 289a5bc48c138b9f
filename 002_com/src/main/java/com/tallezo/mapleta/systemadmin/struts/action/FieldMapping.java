/*
 * Lists LTI field mappings sorted by ascending priority and dispatches the list page's buttons,
 * for users with EDIT_SYSTEM_SETTINGS. An "edit" action type redirects to "editfield" with the
 * selected id as the "id" parameter that EditFieldMapping reads. "add" forwards to "addfield".
 * "delete" removes the record and then goes on to show the list again. A null form, a null action
 * type or any other value just shows the list under "showfields".
 */
package com.tallezo.mapleta.systemadmin.struts.action;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTIFieldMappingDTO;
import com.tallezo.mapleta.roleprivileges.SystemPrivilege;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.systemadmin.struts.actionform.FieldMappingForm;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionRedirect;

/**
 * Implements Action to show fields that are exposed to LTI launch, if any. The records found are
 * passed to the type named "showfields".
 */
public class FieldMapping extends Action
{

    /**
     * Execute Action and sets a list of records found. The records found are passed to the type
     * named "showfields".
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

        List<LTIFieldMappingDTO> all;
        // These null checks let the list be shown when no form is bound or no action type was
        // posted.
        if( form != null ) {
            FieldMappingForm actionForm = (FieldMappingForm)form;

            String actionType = actionForm.getActionType();

            if( actionType != null ) {
                if( actionType.equals( "delete" ) ) {
                    // Delete does not return, so the list read below no longer holds the deleted
                    // record.
                    deleteFieldMapping( actionForm.getFieldMappingId() );
                }
                else if( actionType.equals( "edit" ) ) {
                    // A redirect makes the browser send a new request, and the id travels as the
                    // "id" query parameter.
                    ActionRedirect redirect = new ActionRedirect( mapping.findForward( "editfield" ) );
                    redirect.addParameter( "id", actionForm.getFieldMappingId() );
                    return redirect;
                }
                else if( actionType.equals( "add" ) ) {
                    // Forwards to the add page without reading the list.
                    return mapping.findForward( "addfield" );
                }
            }
        }

        // read the records

        all = ServiceFactory.ltiFieldMappingService().findAllRecords();

        // Collections.sort is stable, so mappings with equal priority keep the order that
        // findAllRecords returned them in.
        Collections.sort( all, new Comparator<LTIFieldMappingDTO>() {

            @Override
            public int compare( LTIFieldMappingDTO arg0, LTIFieldMappingDTO arg1 ) {
                // Priorities are compared with > and == to give 1, 0 or -1. For example,
                // priorities 2 and 5 give -1, so priority 2 is listed first.
                return ( ( arg0.getPriority() > arg1.getPriority() ) ? 1 : ( ( arg0.getPriority() == arg1
                        .getPriority() ) ? 0 : -1 ) );
            }

        } );
        // The sorted list is what the "showfields" view reads as "fieldMappingsList".
        request.setAttribute( "fieldMappingsList", all );

        // show the table
        return mapping.findForward( "showfields" );
    }

    /**
     * Delete the selected Field Mapping
     * 
     * @param id
     *            the Id of selected record
     * @throws ServiceProviderException
     */
    private void deleteFieldMapping( long id ) throws ServiceProviderException {
        // Looks the record up first, so that delete receives the loaded DTO rather than just an
        // id.
        LTIFieldMappingDTO fieldMappingDTO = (LTIFieldMappingDTO)ServiceFactory.ltiFieldMappingService().findByTheId(
                id );

        if( fieldMappingDTO == null ) {
            // An id with no record is only printed to standard output. No exception reaches
            // execute, which still shows the list.
            System.out.println( "LTI Field Mapping not found." );
        }
        else {
            // A transaction is opened only when the record exists.
            ServiceFactory.beginTransaction();

            try {

                ServiceFactory.ltiFieldMappingService().delete( fieldMappingDTO );
                ServiceFactory.commitTransaction();

            } catch( ServiceProviderException e ) {
                e.printStackTrace();
                ServiceFactory.rollbackTransaction();
                // After the rollback the ServiceProviderException propagates out of execute, so
                // the list is not shown.
                throw e;
            }
        }
    }

}
