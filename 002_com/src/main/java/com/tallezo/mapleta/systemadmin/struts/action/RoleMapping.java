package com.tallezo.mapleta.systemadmin.struts.action;

import com.tallezo.mapleta.lti.LtiException;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTIRoleMappingDTO;
import com.tallezo.mapleta.roleprivileges.SystemPrivilege;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.systemadmin.struts.actionform.RoleMappingForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionRedirect;

/**
 * Implements Action to show roles that are exposed to LTI launch, if any. The records found are
 * passed to the type named "showroles".
 */
public class RoleMapping extends Action
{

    /**
     * Execute Action and sets a list of records found. The records found are passed to the type
     * named "showroles".
     */
    public ActionForward execute( ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response ) throws Exception {

        // Only a session holding EDIT_SYSTEM_SETTINGS gets past this check. A request with no
        // session context is also sent to the login forward.
        Context context = Context.getContext( request );
        if( context == null || ( context != null && context.notAuthorized( SystemPrivilege.EDIT_SYSTEM_SETTINGS ) ) ) {
            try {
                return mapping.findForward( "login" );
            } catch( Exception e ) {
                e.printStackTrace();
                return null;
            }
        }

        List<LTIRoleMappingDTO> all;
        // A missing form, a null action type or an unknown action type all just show the list.
        if( form != null ) {
            RoleMappingForm actionForm = (RoleMappingForm)form;

            String actionType = actionForm.getActionType();

            if( actionType != null ) {
                if( actionType.equals( "delete" ) ) {
                    // After a delete, execution falls through, so the list shown is read after the
                    // removal.
                    deleteRoleMapping( actionForm.getRoleMappingId() );
                }
                else if( actionType.equals( "edit" ) ) {
                    // The id travels as the "id" request parameter, which EditRoleMapping reads
                    // through request.getParameter.
                    ActionRedirect redirect = new ActionRedirect( mapping.findForward( "editrole" ) );
                    redirect.addParameter( "id", actionForm.getRoleMappingId() );
                    return redirect;
                }
                else if( actionType.equals( "add" ) ) {
                    return mapping.findForward( "addrole" );
                }
            }
        }

        // read the records
        all = this.getAllRoleMappings();

        // No sorting happens here; the list keeps the order the service returned.
        request.setAttribute( "roleMappingsList", all );

        // show the table
        return mapping.findForward( "showroles" );
    }

    /**
     * Delete selected Role Mapping
     * 
     * @param id
     *            the Id of selected record
     * @throws LtiException
     * @throws ServiceProviderException
     */
    private void deleteRoleMapping( long id ) throws ServiceProviderException, LtiException {
        LTIRoleMappingDTO roleMappingDTO = (LTIRoleMappingDTO)ServiceFactory.ltiRoleMappingService().findByTheId( id );

        // A record that is no longer there is only logged, and the list is still shown.
        if( roleMappingDTO == null ) {
            System.out.println( "LTI Role Mapping not found." );
        }
        else {
            ServiceFactory.beginTransaction();

            try {

                ServiceFactory.ltiRoleMappingService().delete( roleMappingDTO );
                ServiceFactory.commitTransaction();

            } catch( Exception e ) {
                // Any exception, not only ServiceProviderException, is rolled back and rethrown
                // wrapped in LtiException.
                e.printStackTrace();
                ServiceFactory.rollbackTransaction();
                throw new LtiException( e );
            }

        }
    }

    /**
     * Get All Role Mappings
     * 
     * @return the list of role mappings
     * @throws ServiceProviderException
     */
    private List<LTIRoleMappingDTO> getAllRoleMappings() throws ServiceProviderException {
        List<LTIRoleMappingDTO> allRoleMappingsList = ServiceFactory.ltiRoleMappingService().getAllRoleMappings();
        return allRoleMappingsList;
    }
}
