/*
 * Handles the consumer side of LTI 2 registration. It takes the registration parameters from the
 * launch request, and build() fetches the consumer profile JSON from tc_profile_url and parses it.
 * verify() then checks the capabilities and services offered against the required lists. Calls
 * must go constructor, build, verify, since verify reads the parsed profile and fills
 * enabledCapabilities, which the tool proxy later uses.
 */
package com.tallezo.mapleta.lti.v2;

import com.google.gson.Gson;
import com.tallezo.mapleta.lti.LtiException;
import com.tallezo.mapleta.lti.v2.object.Capability;
import com.tallezo.mapleta.lti.v2.object.ServiceOffered;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Process Tool Profile
 */

public class ToolProfile {

	private String ltiVersion;
	private String regKey;
	private String regPassword;
	private String profileUrl;
	private String launchPresentationReturnUrl;
	private com.tallezo.mapleta.lti.v2.object.ToolProfile toolProfile;
	private List<String> enabledCapabilities = new ArrayList<String>();
	
	/**
	 * Each field is null when its request parameter is absent; profileUrl must be present before
	 * build can fetch anything.
	 */
	public ToolProfile(HttpServletRequest request) {
		ltiVersion = request.getParameter("lti_version");
		regKey = request.getParameter("reg_key");
		regPassword = request.getParameter("reg_password");
		profileUrl = request.getParameter("tc_profile_url");
		launchPresentationReturnUrl = request.getParameter("launch_presentation_return_url");
	}
	
	/**
	 * A new HTTP client is made per call and its connection manager is shut down in finally, even
	 * when the fetch or parse throws.
	 */
	public void build() throws IOException {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(profileUrl);

			HttpResponse response = client.execute(get);

			// read response
			byte[] b = EntityUtils.toByteArray(response.getEntity());

			// The body is decoded as UTF-8 whatever the response declares, then mapped onto the
			// profile object by Gson.
			String content = new String(b, "UTF-8");
			
			Gson gson = new Gson();
			toolProfile = gson.fromJson(content, com.tallezo.mapleta.lti.v2.object.ToolProfile.class);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Enabled capabilities accumulate across calls, since the list is never cleared, and a missing
	 * mandatory capability throws before the later groups are checked.
	 */
	public void verify() throws LtiException {
		List<String> mandatoryCapabilities = Capability.getRequiredCapabilities();

		// process mandatory capabilities
		for(String cap : mandatoryCapabilities) {
			if (!toolProfile.getCapabilityOffered().contains(cap)) {
				throw new LtiException("mandatory capability is missing: " + cap);
			}

			enabledCapabilities.add(cap);
		}

		// process at least one capabilities 
		List<List<String>> atLeastOneCapabilities = Capability.getAtLeastOneCapabilitites();
		// Each group passes if any member is offered, and every offered member of the group is
		// enabled, not just the first.
		for (List<String> capList : atLeastOneCapabilities) {
			boolean isOffered = false;
			StringBuffer capString = new StringBuffer();
			for (String cap : capList) {
				if (toolProfile.getCapabilityOffered().contains(cap)) {
					isOffered = true;
					enabledCapabilities.add(cap);
				}
				// The error text lists the whole group with a trailing separator, e.g. "a, b, ".
				capString.append(cap).append(", ");
			}

			if (!isOffered) {
				throw new LtiException("alternative capabilities are missing: " + capString.toString());
			}
		}
		
		// process optional capabilities
		List<String> optionalCapabilities = Capability.getOptionalCapabilities();
		// Optional capabilities never cause a failure; they are enabled only if offered.
		for(String cap : optionalCapabilities) {
			if (toolProfile.getCapabilityOffered().contains(cap)) {
				enabledCapabilities.add(cap);
			}
		}

		// Mandatory services
		String toolProxyEndPoint = null;		
		// The break leaves only the format loop, so if several services offer the tool proxy
		// format, the last one found is used.
		for (ServiceOffered service : toolProfile.getServiceOffered()) {
			int n = service.getFormat().size();
			for (int i = 0; i < n; i++) {
				if (service.getFormat().get(i).equalsIgnoreCase("application/vnd.ims.lti.v2.toolproxy+json")) {
					toolProxyEndPoint = service.getEndPoint();
					break;
				}
			}
		}

		if (toolProxyEndPoint == null) {
			throw new LtiException("Tool Proxy service is mandatory.");
		}
	}

	public com.tallezo.mapleta.lti.v2.object.ToolProfile getToolProfile()
	{
		return toolProfile;
	}

	public String getRegKey()
	{
		return regKey;
	}

	public String getRegPassword()
	{
		return regPassword;
	}

	public String getProfileUrl()
	{
		return profileUrl;
	}

	public String getLaunchPresentationReturnUrl()
	{
		return launchPresentationReturnUrl;
	}

	public String getLtiVersion()
	{
		return ltiVersion;
	}

	public List<String> getEnabledCapabilities()
	{
		return enabledCapabilities;
	}
}
