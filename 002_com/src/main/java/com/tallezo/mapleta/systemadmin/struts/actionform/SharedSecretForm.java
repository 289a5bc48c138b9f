/*
 * Holds one shared-secret form submission for Struts: a consumer key with its shared secret, a
 * delete key and a last-accessed date. reset clears all four before the framework copies request
 * parameters onto the setters, so values from an earlier request are not carried over.
 */
package com.tallezo.mapleta.systemadmin.struts.actionform;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class SharedSecretForm extends ActionForm
{
    /**
     * Field: serialVersionUID
     * Type: long
     */
    private static final long serialVersionUID = 1L;

    private String consumerKey;

    private String sharedSecret;

    private String deleteKey;

    private Date lastAccessed;

    public SharedSecretForm()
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
        // The three strings reset to empty rather than null, so their getters return an empty
        // string for any parameter the request omits.
        setSharedSecret( "" );
        setConsumerKey( "" );
        setDeleteKey( "" );
        // lastAccessed alone is reset to null, so callers of getLastAccessed must handle null.
        setLastAccessed( null );
    }

    public String getConsumerKey()
    {
        return consumerKey;
    }

    public void setConsumerKey( String consumerKey )
    {
        this.consumerKey = consumerKey;
    }

    public String getSharedSecret()
    {
        return sharedSecret;
    }

    public void setSharedSecret( String sharedSecret )
    {
        this.sharedSecret = sharedSecret;
    }

    public String getDeleteKey()
    {
        return deleteKey;
    }

    public void setDeleteKey( String deleteKey )
    {
        this.deleteKey = deleteKey;
    }

    public Date getLastAccessed()
    {
        return lastAccessed;
    }

    public void setLastAccessed( Date lastAccessed )
    {
        this.lastAccessed = lastAccessed;
    }

}
