/*
 * Holds the values of one field-mapping form submission for Struts. The framework calls reset
 * before copying request parameters onto the matching setters, so any property the request omits
 * keeps the default that reset gives it. An action then reads the id, action type, external
 * parameter, user-profile field and priority through the getters.
 */
package com.tallezo.mapleta.systemadmin.struts.actionform;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class FieldMappingForm extends ActionForm
{
    /**
     * Field: serialVersionUID
     * Type: long
     */
    private static final long serialVersionUID = 1L;

    private long fieldMappingId;

    private String actionType;

    private String externalParameter;

    private String userProfileField;

    private long priority;

    public FieldMappingForm()
    {
        super();
    }

    /** 
     * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
     */
    @Override
    public void reset( ActionMapping mapping, HttpServletRequest request )
    {
        // The superclass reset runs first, and the defaults below then replace every property
        // value left over from a previous request.
        super.reset( mapping, request );
        // An id of -1 remains after population when the request carries no fieldMappingId
        // parameter.
        setFieldMappingId( -1 );
        setActionType( "" );
        setExternalParameter( "" );
        setUserProfileField( "" );
        // Priority falls back to 0, not -1, when the request omits it.
        setPriority( 0 );
    }

    public long getFieldMappingId()
    {
        return fieldMappingId;
    }

    public void setFieldMappingId( long fieldMappingId )
    {
        this.fieldMappingId = fieldMappingId;
    }

    public String getActionType()
    {
        return actionType;
    }

    public void setActionType( String actionType )
    {
        this.actionType = actionType;
    }

    public String getExternalParameter()
    {
        return externalParameter;
    }

    public void setExternalParameter( String externalParameter )
    {
        this.externalParameter = externalParameter;
    }

    public String getUserProfileField()
    {
        return userProfileField;
    }

    public void setUserProfileField( String userProfileField )
    {
        this.userProfileField = userProfileField;
    }

    public long getPriority()
    {
        return priority;
    }

    public void setPriority( long priority )
    {
        this.priority = priority;
    }

}
