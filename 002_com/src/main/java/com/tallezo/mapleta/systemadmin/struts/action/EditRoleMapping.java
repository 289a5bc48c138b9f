/*
 * Handles editing an existing LTI role mapping, behind the same EDIT_SYSTEM_SETTINGS check as the
 * other mapping actions. "cancel" returns to "finish". "save" stores a DTO built from the posted
 * form inside a transaction; unlike AddRoleMapping, it does not look for an existing LMS role
 * first. Any other action type loads the mapping named by the "id" parameter and fills the request
 * attributes that the "editrole" view reads. The roles map comes from getAllRoles.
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
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Processing the edit Role Mapping.
 * 
 */
public class EditRoleMapping extends Action
{

    /**
     * Processing the edit Role Mapping, see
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

            // The transaction opens before the save, so the catch below can roll it back.
            ServiceFactory.beginTransaction();

            try {
                // The fourth argument is always an empty string. A ServiceProviderException rolls
                // back and is rethrown.
                ServiceFactory.ltiRoleMappingService().save(
                        new LTIRoleMappingDTO( actionForm.getRoleMappingId(), actionForm.getLmsRole(),
                                actionForm.getMapletaRoleId(), "" ) );
                ServiceFactory.commitTransaction();

            } catch( ServiceProviderException e ) {
                e.printStackTrace();
                ServiceFactory.rollbackTransaction();
                throw e;
            }
            // "finish" is returned only once the commit has succeeded.
            return mapping.findForward( "finish" );
        }
        else {

            // otherwise load the selected record and show the form
            long ltiRoleMappingId = -1;

            if( request.getParameter( "id" ) != null ) {
                // A non-numeric id makes Long.valueOf throw NumberFormatException before any
                // lookup.
                ltiRoleMappingId = Long.valueOf( (String)request.getParameter( "id" ) );
            }

            // Getters are called on the result below, so this path needs findByTheId to return a
            // record for the given id.
            LTIRoleMappingDTO role = (LTIRoleMappingDTO)ServiceFactory.ltiRoleMappingService().findByTheId(
                    ltiRoleMappingId );

            // "thisRole" preselects the stored role, "roleMappingId" is the parsed id (-1 if the
            // parameter was absent), and "lmsRole" is the stored LMS role.
            request.setAttribute( "rolesList", getAllRoles() );
            request.setAttribute( "thisRole", role.getMapletaRoleId() );
            request.setAttribute( "roleMappingId", ltiRoleMappingId );
            request.setAttribute( "lmsRole", role.getLmsRole() );

        }

        // Only the load path reaches this line; save and cancel return earlier.
        return mapping.findForward( "editrole" );

    }

    /**
     * Get the Roles List from RolePrivileges table
     * 
     * @return the map of role ids and role names
     * @throws ServiceProviderException
     */
    private static Map<String, String> getAllRoles() throws ServiceProviderException {
        // Keys are role ids as strings, e.g. 3 becomes "3". The Hashtable throws if a role name is
        // null, and its iteration order does not follow findAll.
        Map<String, String> allRoles = new Hashtable<String, String>();
        List<RolePrivilegesDTO> rolesList = ServiceFactory.rolePrivilegesService().findAll();

        for( RolePrivilegesDTO rls : rolesList ) {
            allRoles.put( String.valueOf( rls.getId() ), rls.getName() );
        }
        return allRoles;
    }
}
