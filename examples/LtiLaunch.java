/*
 * Builds a basic LTI 1 launch from fixed name/value pairs, signs it with OAuth 1 using the key and
 * secret given on the command line, then either prints an auto-submitting HTML form or posts the
 * launch itself. The signature covers the POST method, the URL a[2] and every parameter, so both
 * outputs read the same signed parameter list and target that same URL unchanged.
 */
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;

/**
 * An LMS's basic LTI 1 launch, signed with a consumer key and its secret (OAuth 1, HMAC-SHA1).
 * Usage: LtiLaunch KEY SECRET URL [user_id [post]]; URL is the web app's launch address
 * (http://localhost:8080/mapleta/lti/). Prints an HTML form that posts the launch when opened
 * in a browser; with "post", sends it itself and prints the answer's status and Location.
 */
public class LtiLaunch {
    public static void main(String[] a) throws Exception {
        String user = a.length > 3 ? a[3] : "lms-user-1";
        // Flattened name/value pairs; the length must stay even or the loop below reads past the
        // end.
        String[] fields = {"lti_message_type", "basic-lti-launch-request", "lti_version", "LTI-1p0",
                "user_id", user, "roles", "Instructor", "lis_person_name_given", "Ina",
                "lis_person_name_family", "Structor", "lis_person_contact_email_primary", user + "@lms.localhost",
                "context_id", "course-1", "context_title", "Course 1", "resource_link_id", "link-1",
                "tool_consumer_info_product_family_code", "example"};
        List<OAuth.Parameter> params = new ArrayList<OAuth.Parameter>();
        // Steps by two: i=0 pairs lti_message_type with basic-lti-launch-request, i=2 lti_version
        // with LTI-1p0.
        for (int i = 0; i < fields.length; i += 2)
            params.add(new OAuth.Parameter(fields[i], fields[i + 1]));
        OAuthMessage message = new OAuthMessage("POST", a[2], params);
        // Adds the missing oauth_ parameters (consumer key, nonce, timestamp, method, version) and
        // the signature made with the secret a[1].
        message.addRequiredParameters(new OAuthAccessor(new OAuthConsumer(null, a[0], a[1], null)));
        // Only an exact fifth argument "post" posts; otherwise the form is printed.
        if (a.length > 4 && a[4].equals("post")) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : message.getParameters())
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL(a[2]).openConnection();
            // Not following redirects lets the tool's own status, Location and cookie be printed.
            c.setInstanceFollowRedirects(false);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            System.out.println(c.getResponseCode() + " " + c.getHeaderField("Location"));
            System.out.println("Set-Cookie: " + c.getHeaderField("Set-Cookie"));
            return;
        }
        // The onload submit posts as soon as the page opens; the button serves when scripts don't
        // run.
        System.out.println("<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"" + a[2] + "\">");
        for (Map.Entry<String, String> e : message.getParameters())
            System.out.println("<input type=\"hidden\" name=\"" + e.getKey() + "\" value=\""
                    + e.getValue().replace("&", "&amp;").replace("\"", "&quot;") + "\">");
        System.out.println("<input type=\"submit\" value=\"Launch\"></form></body></html>");
    }
}
