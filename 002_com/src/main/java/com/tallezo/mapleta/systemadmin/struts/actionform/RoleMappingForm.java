/*
 * Carries one role-mapping form submission for Struts, pairing an LMS role name with a numeric
 * role id plus a mapping id and an action type. reset supplies defaults before the framework
 * copies request parameters in, so the getters return those defaults for any parameters the
 * request omits.
 */
package com.tallezo.mapleta.systemadmin.struts.actionform;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class RoleMappingForm extends ActionForm
{
    /**
     * Field: serialVersionUID
     * Type: long
     */
    private static final long serialVersionUID = 1L;

    private long roleMappingId;

    private String actionType;

    private String lmsRole;

    private long mapletaRoleId;

    public RoleMappingForm()
    {
        super();
    }

    /** 
     * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
     */
    @Override
    public void reset( ActionMapping mapping, HttpServletRequest request )
    {
        super.reset( mapping, request );
        // Both ids default to -1 while the strings default to empty, so an omitted id reads as -1,
        // not 0.
        setRoleMappingId( -1L );
        setActionType( "" );
        setLmsRole( "" );
        setMapletaRoleId( -1 );
    }

    public String getLmsRole()
    {
        return lmsRole;
    }

    public void setLmsRole( String lmsRole )
    {
        this.lmsRole = lmsRole;
    }

    public long getMapletaRoleId()
    {
        return mapletaRoleId;
    }

    public void setMapletaRoleId( long mapletaRoleId )
    {
        this.mapletaRoleId = mapletaRoleId;
    }

    public Long getRoleMappingId()
    {
        return roleMappingId;
    }

    /**
     * The Long is unboxed into the long field, so passing null throws a NullPointerException.
     */
    public void setRoleMappingId( Long roleMappingId )
    {
        this.roleMappingId = roleMappingId;
    }

    public String getActionType()
    {
        return actionType;
    }

    public void setActionType( String actionType )
    {
        this.actionType = actionType;
    }
    
}
