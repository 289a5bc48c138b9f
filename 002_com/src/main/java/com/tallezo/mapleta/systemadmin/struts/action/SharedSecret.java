/*
 * Manages LTI consumer key and shared secret pairs for users with EDIT_SYSTEM_SETTINGS. One
 * request can create a pair when a "NewSecret" parameter is present, delete one when "deleteKey"
 * names a consumer key, or both, with creation first. In every case the full list is then loaded
 * and shown under "showsecret". newSecret and deleteSecret each run their writes in their own
 * transaction and wrap any failure in LtiException.
 */
package com.tallezo.mapleta.systemadmin.struts.action;

import com.tallezo.mapleta.lti.LtiException;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.lti.LTIKeySecretDTO;
import com.tallezo.mapleta.roleprivileges.SystemPrivilege;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.systemadmin.struts.actionform.SharedSecretForm;

import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implements Action to show secrets that are exposed to LMS to consume MAPLETA, if any. The records
 * found are passed to the type named "showsecret".
 */
public class SharedSecret extends Action
{

    /**
     * Execute Action and sets a list of secrets found. The records found are passed to the type
     * named "showsecret".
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

        // Cast before either parameter is checked; newSecret writes the generated pair into this
        // form.
        SharedSecretForm actionForm = (SharedSecretForm)form;

        // Only the presence of "NewSecret" matters; its value is ignored.
        if( request.getParameter( "NewSecret" ) != null ) {
            newSecret( actionForm, context );
        }

        // This check is independent of the one above, so a request carrying both parameters
        // creates a pair and also deletes one.
        if( request.getParameter( "deleteKey" ) != null ) {
            deleteSecret( (String)request.getParameter( "deleteKey" ) );
        }

        // show all keys
        request.setAttribute( "keySecretList", getAllKeySecrets() );

        // The view receives "keySecretList" whichever of the branches above ran.
        return mapping.findForward( "showsecret" );

    }

    /**
     * create and save a new Key Secret entry in database
     * 
     * @param actionForm
     * @param context
     * @throws LtiException
     */
    private void newSecret( SharedSecretForm actionForm, Context context ) throws LtiException {
        // Key and secret are two separate random UUIDs, each a 36-character string in the
        // 8-4-4-4-12 hex layout.
        String sharedKey = UUID.randomUUID().toString();
        String sharedSecret = UUID.randomUUID().toString();

        ServiceFactory.beginTransaction();

        try {
            // The last two constructor arguments are passed as null.
            ServiceFactory.ltiKeySecretService().save( new LTIKeySecretDTO( sharedKey, sharedSecret, null, null ) );

            // The form is filled before the commit. A failed commit still rolls back and throws,
            // even though the form already holds the values.
            actionForm.setConsumerKey( sharedKey );
            actionForm.setSharedSecret( sharedSecret );

            ServiceFactory.commitTransaction();

        } catch( Exception e ) {
            e.printStackTrace();
            ServiceFactory.rollbackTransaction();
            // Any Exception, checked or unchecked, is rolled back and rethrown wrapped in
            // LtiException.
            throw new LtiException( e );
        }
    }

    /**
     * Looks up the pair by consumer key. If found, it deletes the launch service's rows for that
     * key and then the key record, both in one transaction, so a failure in either rolls back
     * both.
     */
    private void deleteSecret( String key ) throws ServiceProviderException, LtiException {
        LTIKeySecretDTO sharedSecretDTO = ServiceFactory.ltiKeySecretService().findByConsumerKey( key );

        if( sharedSecretDTO == null ) {
            // An unknown key is only printed to standard output; execute still goes on to show the
            // list.
            System.out.println( "Secret not found." );
        }
        else {
            ServiceFactory.beginTransaction();

            try {
                // The launch service deletion runs before the key record is removed, in the same
                // transaction.
                ServiceFactory.ltiLaunchService().deleteByConsumerKey( key );
                ServiceFactory.ltiKeySecretService().delete( sharedSecretDTO );

                ServiceFactory.commitTransaction();

            } catch( Exception e ) {
                e.printStackTrace();
                ServiceFactory.rollbackTransaction();
                // The original exception becomes the cause of the LtiException, which propagates
                // out of execute.
                throw new LtiException( e );
            }
        }
    }

    /**
     * Get All shared secrets/keys from database.
     * 
     * @return the keys list
     * @throws ServiceProviderException
     */
    private List<LTIKeySecretDTO> getAllKeySecrets() throws ServiceProviderException {
        // Returned as the service gives it, with no sorting here.
        List<LTIKeySecretDTO> allKeySecretsList = ServiceFactory.ltiKeySecretService().findAllRecords();
        return allKeySecretsList;
    }

}
