/*
 * Registers the tool with the consumer using a verified ToolProfile. It builds the tool proxy JSON
 * from a new LTI2Config and the profile, and finds the service offering the tool proxy format
 * along with its HTTP method. For POST it sends the JSON signed with OAuth using the registration
 * key and password plus a body hash. It returns the tool proxy GUID from the reply, or null on an
 * error status or an empty reply.
 */
package com.tallezo.mapleta.lti.v2;

import com.google.gson.Gson;
import com.tallezo.mapleta.lti.LtiException;
import com.tallezo.mapleta.lti.plainoldxml.IMSPOXRequest;
import com.tallezo.mapleta.lti.v2.object.ServiceOffered;
import com.tallezo.mapleta.lti.v2.object.ToolProxyId;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Process Tool Proxy
 */
public class ToolProxy {
    /** logger */
    private final Log logger = LogFactory.getLog(ToolProxy.class);

	/**
	 * The profile must have been built and verified; its parsed profile supplies the service list,
	 * and its key and password sign the request.
	 */
	private ToolProfile toolProfile;
	private com.tallezo.mapleta.lti.v2.object.ToolProxy toolProxy;
	
	public ToolProxy(ToolProfile toolProfile) {
		this.toolProfile = toolProfile;
	}
	
	/**
	 * Create Tool Proxy
	 * @throws LtiException 
	 * @throws OAuthCommunicationException 
	 * @throws OAuthExpectationFailedException 
	 * @throws OAuthMessageSignerException 
	 */
	public String create() throws IOException, GeneralSecurityException, OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException, LtiException {
		// tool proxy json
		String requestMessage = buildRequestMessage();

		// connect data
		String toolProxyEndPoint = null;
		String toolProxyEndPointMethod = null;
		// The action list is read at the same index as the matching format, so each service's
		// formats and actions must line up; the last matching service wins.
		for (ServiceOffered service : toolProfile.getToolProfile().getServiceOffered()) {
			int n = service.getFormat().size();
			for (int i = 0; i < n; i++) {
				if (service.getFormat().get(i).equalsIgnoreCase("application/vnd.ims.lti.v2.toolproxy+json")) {
					toolProxyEndPoint = service.getEndPoint();
					toolProxyEndPointMethod = service.getAction().get(i);
					break;
				}
			}
		}

		HttpClient client = new DefaultHttpClient();
		try {
		HttpResponse response = null;
		// Only POST is handled; any other method offered for the tool proxy service raises
		// LtiException.
		if (toolProxyEndPointMethod.equalsIgnoreCase("POST")) {
		    HttpParameters parameters = new HttpParameters();

	        // The body hash is computed over the exact JSON that is sent and added as an extra
	        // OAuth parameter, so it is covered by the signature.
	        String hash = IMSPOXRequest.getBodyHash(requestMessage);
	        parameters.put("oauth_body_hash", URLEncoder.encode(hash, "UTF-8"));
	        CommonsHttpOAuthConsumer signer = new CommonsHttpOAuthConsumer (toolProfile.getRegKey(), toolProfile.getRegPassword());

			HttpPost request = new HttpPost(toolProxyEndPoint);
			request.setHeader("Content-Type", "application/vnd.ims.lti.v2.toolproxy+json");
			request.setEntity(new StringEntity(requestMessage, "UTF-8"));
            signer.setAdditionalParameters(parameters);
            // Signing happens after the entity and extra parameters are set, so the signature
            // covers the final request.
            signer.sign(request);
			response = client.execute(request);
			if (response.getStatusLine().getStatusCode() >= 400) {
				// The error body is logged only when the reply declares a positive content length;
				// with an unknown length nothing is logged, and null is returned in both cases.
				int messageSize = (int)response.getEntity().getContentLength();
				if (messageSize > 0) {
					byte[] b = new byte[messageSize];
					response.getEntity().getContent().read(b);

					String responseMessage = new String(b, "UTF-8");
					logger.error(responseMessage);
					}
				
				return null;
			}
		} else {
			throw new LtiException("LTI Specification is changed? POST is only supported HTTP method to create Tool Proxy at LMS side.");			
		}

		// read response
		String responseMessage = EntityUtils.toString(response.getEntity(), "UTF-8");
		return readResponseMesssage(responseMessage);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Generate request message with JSON
	 * @return
	 */
	private String buildRequestMessage() {
		Gson gson = new Gson();
		// A new LTI2Config is created here, so the random GUID and secret it yields are generated
		// for this message; toolProxy keeps the built object for getToolProxy.
		toolProxy = new com.tallezo.mapleta.lti.v2.object.ToolProxy(new LTI2Config(),
																	  toolProfile,
																	  toolProfile.getLtiVersion(),
																	  toolProfile.getProfileUrl());

		return gson.toJson(toolProxy);
	}

	/**
	 * Parse response message with JSON
	 * @param content
	 * @return
	 */
	private String readResponseMesssage(String content) {
		Gson gson = new Gson();
		ToolProxyId tpi = gson.fromJson(content, ToolProxyId.class);
		// Gson yields null for an empty reply, which becomes a null GUID rather than an exception.
		if (tpi == null) {
			return null;
		} else {
			return tpi.getToolProxyGuid();
		}
	}

	public ToolProfile getToolProfile() {
		return toolProfile;
	}

	/**
	 * Null until create has built the request message.
	 */
	public com.tallezo.mapleta.lti.v2.object.ToolProxy getToolProxy() {
		return toolProxy;
	}
	
}
