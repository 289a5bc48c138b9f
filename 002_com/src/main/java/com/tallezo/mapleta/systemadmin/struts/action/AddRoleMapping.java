/*
 * Handles the form for creating an LTI role mapping from an LMS role to a role id, behind the same
 * EDIT_SYSTEM_SETTINGS check as the other mapping actions. On "save" it first looks up the LMS
 * role. An existing match sends the user back to "addrole" with the entered values and an error
 * message; only an unmatched role is stored, inside a transaction. getAllRoles supplies the
 * id-to-name map that both form views read as "rolesList".
 */
package com.tallezo.mapleta.systemadmin.struts.action;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.RolePrivilegesDTO;
import com.tallezo.mapleta.pm.dto.lti.LTIRoleMappingDTO;
import com.tallezo.mapleta.roleprivileges.SystemPrivilege;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.systemadmin.struts.actionform.RoleMappingForm;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * Processing the add Role Mapping.
 * 
 */
public class AddRoleMapping extends Action
{

    /**
     * Processing the add Role Mapping, see
     * {@link org.apache.struts.action.Action#execute(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)}
     */
    public ActionForward execute( ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response ) throws Exception {

        Context context = Context.getContext( request );
        // A null context is treated as unauthorized; the login forward is returned, or null if
        // looking it up throws.
        if( context == null || ( context != null && context.notAuthorized( SystemPrivilege.EDIT_SYSTEM_SETTINGS ) ) ) {
            try {
                return mapping.findForward( "login" );
            } catch( Exception e ) {
                e.printStackTrace();
                return null;
            }
        }

        RoleMappingForm actionForm = (RoleMappingForm)form;

        if( actionForm.getActionType().equals( "cancel" ) ) {
            return mapping.findForward( "finish" );
        }

        if( actionForm.getActionType().equals( "save" ) ) {

            // Check LMS role is not in record
            LTIRoleMappingDTO checkRole = ServiceFactory.ltiRoleMappingService().findByLmsRole( actionForm.getLmsRole() );
            // A non-null result means a mapping for this LMS role already exists, so nothing is
            // saved. The form is shown again with the posted LMS role and selected role, so the
            // user can correct them.
            if( checkRole != null ) {
                request.setAttribute( "lmsRole", actionForm.getLmsRole() );
                request.setAttribute( "rolesList", getAllRoles() );
                request.setAttribute( "thisRole", actionForm.getMapletaRoleId() );
                ActionErrors errors = new ActionErrors();
                // The message key is resolved from the resource bundle, and the empty string fills
                // its first placeholder. The error is filed under this literal property name, so
                // the page must read errors under the same name to show it.
                errors.add( "org.apache.struts.action.ERROR", new ActionMessage( "lti.addRoleMapping.save.error.msg", "" ) );
                saveErrors( request, errors );
                return mapping.findForward( "addrole" );
            }

            // The duplicate lookup above runs before this transaction begins.
            ServiceFactory.beginTransaction();

            try {
                // The fourth DTO argument is passed as an empty string; the form's role mapping id
                // and role id go in unchanged.
                ServiceFactory.ltiRoleMappingService().save(
                        new LTIRoleMappingDTO( actionForm.getRoleMappingId(), actionForm.getLmsRole(),
                                actionForm.getMapletaRoleId(), "" ) );
                ServiceFactory.commitTransaction();
            } catch( ServiceProviderException e ) {
                e.printStackTrace();
                ServiceFactory.rollbackTransaction();
                // Only ServiceProviderException triggers the rollback; it is rethrown, so "finish"
                // is not returned on failure.
                throw e;
            }
            return mapping.findForward( "finish" );
        }

        // Otherwise, show the form
        request.setAttribute( "rolesList", getAllRoles() );
        // A new form gets the String "-1" as its selected role, in place of a chosen role id.
        request.setAttribute( "thisRole", "-1" );

        return mapping.findForward( "addrole" );
    }

    /**
     * Get the Roles List from RolePrivileges table
     * 
     * @return the map of role ids and role names
     * @throws ServiceProviderException
     */
    private static Map<String, String> getAllRoles() throws ServiceProviderException {
        // A Hashtable rejects null keys and values, so a role whose getName returns null makes put
        // throw NullPointerException. Its iteration order does not follow the order findAll
        // returns.
        Map<String, String> allRoles = new Hashtable<String, String>();
        List<RolePrivilegesDTO> rolesList = ServiceFactory.rolePrivilegesService().findAll();

        for( RolePrivilegesDTO rls : rolesList ) {
            // Keys are ids turned to strings, e.g. id 3 becomes "3". Two roles with the same id
            // leave only the later name.
            allRoles.put( String.valueOf( rls.getId() ), rls.getName() );
        }
        return allRoles;
    }
}
