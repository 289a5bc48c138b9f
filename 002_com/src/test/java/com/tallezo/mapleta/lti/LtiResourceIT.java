package com.tallezo.mapleta.lti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;

import org.junit.Test;

import com.tallezo.mapleta.WebApp;
import com.tallezo.mapleta.contentmanager.Instructor;

import stubs.lti.ToolConsumerProfileService;

/**
 * An LMS launches the web app (a basic LTI launch signed with a consumer key the administrator
 * made on the SharedSecret screen) and registers as an LTI 2 tool consumer; the web app launches
 * an external tool (its own provider endpoint) as a consumer.
 */
public class LtiResourceIT {

	/** Makes a consumer key as the administrator does; returns {key, secret}. */
	static String[] newConsumerKey() throws Exception {
		WebApp.Browser admin = admin();
		String page = admin.post("systemadmin/SharedSecret.do", "NewSecret", "new");
		Matcher m = Pattern.compile("id=\"consumerKey\">([^<]+)<.*id=\"sharedSecret\">([^<]+)<", Pattern.DOTALL)
				.matcher(page);
		assertTrue(page, m.find());
		return new String[] {m.group(1), m.group(2)};
	}

	static WebApp.Browser admin() throws Exception {
		WebApp.Browser admin = new WebApp.Browser();
		admin.post("login/login.do", "login", "admin", "password", "admin", "terminateOldSession", "true");
		return admin;
	}

	/** The launch's fields with the OAuth ones a consumer adds, signed with key and secret. */
	static String[] signed(String key, String secret, String... fields) throws Exception {
		List<OAuth.Parameter> params = new ArrayList<OAuth.Parameter>();
		for (int i = 0; i + 1 < fields.length; i += 2)
			params.add(new OAuth.Parameter(fields[i], fields[i + 1]));
		OAuthMessage message = new OAuthMessage("POST", WebApp.start() + "lti/", params);
		message.addRequiredParameters(new OAuthAccessor(new OAuthConsumer(null, key, secret, null)));
		List<String> out = new ArrayList<String>();
		for (Map.Entry<String, String> e : message.getParameters()) {
			out.add(e.getKey());
			out.add(e.getValue());
		}
		return out.toArray(new String[0]);
	}

	static String[] launch(String userId, String link) {
		return new String[] {"lti_message_type", "basic-lti-launch-request", "lti_version", "LTI-1p0",
				"user_id", userId, "roles", "urn:lti:role:ims/lis/Instructor", "lis_person_name_given", "Ina",
				"lis_person_name_family", "Structor" + userId, "lis_person_contact_email_primary",
				userId + "@lms.localhost", "context_id", "course-" + userId, "context_title", "Course " + userId,
				"resource_link_id", link, "tool_consumer_info_product_family_code", "standin"};
	}

	@Test
	public void signedLaunchReachesTheMappingScreenAndOpensTheChosenClass() throws Exception {
		String[] pair = newConsumerKey();
		String userId = "u" + System.nanoTime();
		String className = "LTI class " + userId;
		WebApp.Browser lms = new WebApp.Browser();
		String page = lms.post("lti/", signed(pair[0], pair[1], launch(userId, "link1")));
		assertTrue(lms.url + "\n" + page, lms.url.endsWith("/classadmin/ltimapping.do") && page.contains("NewClass"));

		// the instructor makes a class of their own there, and comes back with it chosen
		lms.post("classadmin/ltimapping.do", "NewClass", "NewClass");
		page = lms.post("classadmin/SaveClass.do", "className", className, "classShortName", "lti", "updateInstructor",
				"true", "uid", "standin_user_" + userId + "(ina structor" + userId + ")");
		Matcher cid = Pattern.compile("<option value=\"(\\d+)\" selected>" + Pattern.quote(className)).matcher(page);
		assertTrue(page, lms.url.contains("ltimapping.do") && cid.find());
		page = lms.post("classadmin/ltimapping.do", "ClassHomeMapping", "ClassHomeMapping", "classId", cid.group(1));
		assertTrue(page, lms.status == 200 && page.contains(className));

		// the second launch of the same link finds the same user (a new one would be refused for its
		// e-mail address), puts it in the class and goes straight there
		WebApp.Browser again = new WebApp.Browser();
		page = again.post("lti/", signed(pair[0], pair[1], launch(userId, "link1")));
		assertTrue(page, again.status == 200 && page.contains(className));
	}

	@Test
	public void launchWithABadSignatureOrAnUnknownKeyIsRefused() throws Exception {
		String[] pair = newConsumerKey();
		WebApp.Browser lms = new WebApp.Browser();
		String page = lms.post("lti/", signed(pair[0], "not the secret", launch("bad" + System.nanoTime(), "l")));
		assertTrue(page, lms.status == 400 && page.contains("signature"));

		page = lms.post("lti/", signed("no such key", pair[1], launch("bad" + System.nanoTime(), "l")));
		assertTrue(page, page.contains("not set up correctly") && !lms.url.contains("ltimapping"));
	}

	/** Gets the external-tool form for a launch of lti/ with that key and secret and posts its fields as a browser does. */
	static String externalTool(WebApp.Browser browser, long cid, String key, String secret, String custom) throws Exception {
		String[] query = {"launchUrl", WebApp.start() + "lti/", "consumerKey", key, "sharedSecret", secret,
				"resourceLinkId", "tool", "customParameter", custom,
				"enabledCapability", "Person.name.given\nPerson.name.family\nPerson.email.primary"};
		StringBuilder url = new StringBuilder("lti/ExternalTool.do?cid=" + cid);
		for (int i = 0; i < query.length; i += 2)
			url.append('&').append(query[i]).append('=').append(URLEncoder.encode(query[i + 1], "UTF-8"));
		String form = browser.get(url.toString());
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(form);
		assertTrue(form, action.find());
		List<String> fields = new ArrayList<String>();
		Matcher field = Pattern.compile("type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(form);
		while (field.find()) {
			fields.add(field.group(1));
			fields.add(field.group(2));
		}
		return browser.post(action.group(1), fields.toArray(new String[0]));
	}

	@Test
	public void externalToolLaunchIsAcceptedByTheProviderAndAWrongSecretRefused() throws Exception {
		String[] pair = newConsumerKey();
		// the provider finds the launching user by the login that the custom parameter sends
		String login = "login" + System.nanoTime();
		String page = admin().post("systemadmin/AddFieldMapping.do", "actionType", "save", "externalParameter", login,
				"userProfileField", "USER_NAME", "priority", "1");
		Matcher id = Pattern.compile("<tr><td>(\\d+)</td><td>" + login + "</td>").matcher(page);
		assertTrue(page, id.find());
		Instructor teacher = new Instructor("External tool");

		page = externalTool(teacher.browser, teacher.classId, pair[0], "not the secret", login + "=$username");
		assertTrue(page, teacher.browser.status == 400 && page.contains("signature"));
		page = externalTool(teacher.browser, teacher.classId, pair[0], pair[1], login + "=$username");
		assertTrue(page, teacher.browser.url.endsWith("/classadmin/ltimapping.do") && page.contains("NewClass"));

		admin().post("systemadmin/FieldMapping.do", "actionType", "delete", "fieldMappingId", id.group(1));
	}

	@Test
	public void registrationStoresTheToolProxyGuidAsAConsumerKey() throws Exception {
		ToolConsumerProfileService lms = new ToolConsumerProfileService(0, "regkey", "regpassword",
				WebApp.start() + "lti/register");
		lms.start();
		try {
			WebApp.Browser browser = new WebApp.Browser();
			String page = browser.post("lti/register", "lti_message_type", "ToolProxyRegistrationRequest",
					"lti_version", "LTI-2p0", "reg_key", "regkey", "reg_password", "regpassword",
					"tc_profile_url", lms.getProfileUrl(), "launch_presentation_return_url", lms.getBaseUrl() + "return");
			assertEquals(page, 1, lms.getProxies().size());
			Map.Entry<String, String> proxy = lms.getProxies().entrySet().iterator().next();
			assertTrue(page, page.contains("status=success") && page.contains(proxy.getKey()));

			page = admin().get("systemadmin/SharedSecret.do");
			assertTrue(page, page.contains(proxy.getKey()) && page.contains(proxy.getValue()));
		} finally {
			lms.stop();
		}
	}
}
