package stubs.lti;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the LTI 2 side of an LMS (a tool consumer, which cannot be had here): the tool
 * consumer profile service and the tool proxy endpoint that the web app's LTI 2 registration
 * (com.tallezo.mapleta.lti.v2.ToolProfile and ToolProxy) talks to, on the loopback address.
 * <p>
 * Start: <code>java -cp CLASSES stubs.lti.ToolConsumerProfileService [port [reg_key reg_password
 * [tool_registration_url]]]</code> (port 8093 when none is given, 0 picks a free one; key and
 * password "regkey"/"regpassword" by default; registration URL
 * http://localhost:8080/mapleta/lti/register by default). It prints <code>listening on port N</code>
 * and serves until killed:
 * <ul>
 * <li>GET /registration: the auto-posting form a consumer shows the browser to start a
 * registration (ToolProxyRegistrationRequest with reg_key, reg_password, tc_profile_url and
 * launch_presentation_return_url) aimed at the tool's registration URL (or ?tool=URL);</li>
 * <li>GET /profile: the consumer profile (JSON) with the capabilities offered and the tool proxy
 * service;</li>
 * <li>POST /toolproxy: takes a tool proxy (application/vnd.ims.lti.v2.toolproxy+json) signed with
 * reg_key and reg_password (OAuth HMAC-SHA1 with oauth_body_hash) that holds a
 * security_contract.shared_secret, and answers 201 with a new tool_proxy_guid; a bad signature
 * gets 401, a proxy without a secret 400;</li>
 * <li>GET /return: where the tool sends the browser back (status, tool_proxy_guid);</li>
 * <li>GET /proxies: the proxies taken, one line each (guid=shared secret), the key and secret a
 * launch of this consumer is then signed with.</li>
 * </ul>
 * Every answer carries Content-Length.
 */
public class ToolConsumerProfileService implements HttpHandler {

    static final String TOOL_PROXY_FORMAT = "application/vnd.ims.lti.v2.toolproxy+json";

    private static final Pattern SHARED_SECRET = Pattern.compile("\"shared_secret\"\\s*:\\s*\"([^\"]+)\"");

    private final HttpServer server;
    private final String regKey;
    private final String regPassword;
    private final String toolRegistrationUrl;
    private final Map<String, String> proxies = new LinkedHashMap<String, String>();
    private String lastReturn;

    /**
     * @param port the port, 0 for a free one
     * @param toolRegistrationUrl where GET /registration posts the browser to
     */
    public ToolConsumerProfileService(int port, String regKey, String regPassword, String toolRegistrationUrl)
            throws IOException {
        this.regKey = regKey;
        this.regPassword = regPassword;
        this.toolRegistrationUrl = toolRegistrationUrl;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    /**
     * @return the profile URL a registration request names (tc_profile_url)
     */
    public String getProfileUrl() {
        return getBaseUrl() + "profile";
    }

    /**
     * @return the query string of the last GET /return, or null
     */
    public synchronized String getLastReturn() {
        return lastReturn;
    }

    /**
     * @return the shared secrets of the tool proxies taken, by tool proxy GUID
     */
    public synchronized Map<String, String> getProxies() {
        return new LinkedHashMap<String, String>(proxies);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("POST".equals(method) && path.equals("/toolproxy")) {
                toolProxy(exchange);
            } else if ("GET".equals(method) && path.equals("/profile")) {
                OutcomesReceiver.send(exchange, 200, "application/vnd.ims.lti.v2.toolconsumerprofile+json", profile());
            } else if ("GET".equals(method) && path.equals("/registration")) {
                String query = exchange.getRequestURI().getRawQuery();
                String tool = (query != null && query.startsWith("tool=")) ? OAuthCheck.decode(query.substring(5))
                        : toolRegistrationUrl;
                OutcomesReceiver.send(exchange, 200, "text/html; charset=UTF-8", registrationForm(tool));
            } else if ("GET".equals(method) && path.equals("/return")) {
                synchronized (this) {
                    lastReturn = exchange.getRequestURI().getRawQuery();
                }
                System.out.println("returned: " + lastReturn);
                OutcomesReceiver.send(exchange, 200, "text/plain; charset=UTF-8", "Registration returned: " + lastReturn);
            } else if ("GET".equals(method) && path.equals("/proxies")) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : getProxies().entrySet()) {
                    sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                }
                OutcomesReceiver.send(exchange, 200, "text/plain; charset=UTF-8", sb.toString());
            } else {
                OutcomesReceiver.send(exchange, 404, "text/plain; charset=UTF-8", "Not found: " + method + " " + path);
            }
        } finally {
            exchange.close();
        }
    }

    private void toolProxy(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith(TOOL_PROXY_FORMAT)) {
            OutcomesReceiver.send(exchange, 415, "text/plain; charset=UTF-8", "Expected " + TOOL_PROXY_FORMAT);
            return;
        }
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getRawPath();
        String problem = OAuthCheck.check("POST", url, exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders().getFirst("Authorization"), body, regKey, regPassword);
        if (problem != null) {
            System.out.println("refused: " + problem);
            OutcomesReceiver.send(exchange, 401, "text/plain; charset=UTF-8", problem);
            return;
        }
        String json = new String(body, "UTF-8");
        Matcher m = SHARED_SECRET.matcher(json);
        if (!json.contains("\"tool_profile\"") || !m.find()) {
            OutcomesReceiver.send(exchange, 400, "text/plain; charset=UTF-8",
                    "A tool proxy needs a tool_profile and a security_contract with a shared_secret");
            return;
        }
        String guid = UUID.randomUUID().toString();
        synchronized (this) {
            proxies.put(guid, m.group(1));
        }
        System.out.println("tool proxy " + guid + "=" + m.group(1));
        OutcomesReceiver.send(exchange, 201, "application/vnd.ims.lti.v2.toolproxy.id+json",
                "{\"@context\":\"http://purl.imsglobal.org/ctx/lti/v2/ToolProxyId\",\"@type\":\"ToolProxy\","
                        + "\"@id\":\"" + getBaseUrl() + "toolproxy/" + guid + "\",\"tool_proxy_guid\":\"" + guid + "\"}");
    }

    private String profile() {
        String base = getBaseUrl();
        return "{\n"
                + "  \"@context\": [\"http://purl.imsglobal.org/ctx/lti/v2/ToolConsumerProfile\"],\n"
                + "  \"@type\": \"ToolConsumerProfile\",\n"
                + "  \"@id\": \"" + base + "profile\",\n"
                + "  \"lti_version\": \"LTI-2p0\",\n"
                + "  \"guid\": \"stand-in-consumer\",\n"
                + "  \"product_instance\": {\n"
                + "    \"guid\": \"stand-in-consumer\",\n"
                + "    \"product_info\": {\n"
                + "      \"product_name\": {\"default_value\": \"LMS stand-in\", \"key\": \"product.name\"},\n"
                + "      \"product_version\": \"1.0\",\n"
                + "      \"product_family\": {\n"
                + "        \"code\": \"standin\",\n"
                + "        \"vendor\": {\"code\": \"localhost\", \"vendor_name\": {\"default_value\": \"localhost\", \"key\": \"product.vendor.name\"},\n"
                + "                   \"timestamp\": \"2015-01-01T00:00:00Z\"}\n"
                + "      }\n"
                + "    }\n"
                + "  },\n"
                + "  \"capability_offered\": [\"basic-lti-launch-request\", \"User.id\", \"Person.name.given\",\n"
                + "    \"Person.name.family\", \"Person.name.full\", \"Person.email.primary\", \"Membership.role\",\n"
                + "    \"Context.id\", \"CourseSection.sourcedId\", \"Result.sourcedId\", \"Result.autocreate\"],\n"
                + "  \"service_offered\": [{\n"
                + "    \"@type\": \"RestService\",\n"
                + "    \"@id\": \"" + base + "profile#ToolProxy.collection\",\n"
                + "    \"endpoint\": \"" + base + "toolproxy\",\n"
                + "    \"format\": [\"" + TOOL_PROXY_FORMAT + "\"],\n"
                + "    \"action\": [\"POST\"]\n"
                + "  }]\n"
                + "}\n";
    }

    private String registrationForm(String tool) {
        String[][] fields = {
            {"lti_message_type", "ToolProxyRegistrationRequest"},
            {"lti_version", "LTI-2p0"},
            {"reg_key", regKey},
            {"reg_password", regPassword},
            {"tc_profile_url", getProfileUrl()},
            {"launch_presentation_return_url", getBaseUrl() + "return"},
        };
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><body onload=\"document.forms[0].submit()\">\n");
        sb.append("<form method=\"post\" action=\"").append(escape(tool)).append("\">\n");
        for (String[] f : fields) {
            sb.append("<input type=\"hidden\" name=\"").append(f[0]).append("\" value=\"").append(escape(f[1]))
                    .append("\"/>\n");
        }
        sb.append("<input type=\"submit\" value=\"Register\"/>\n</form>\n</body></html>\n");
        return sb.toString();
    }

    private static String escape(String s) {
        return (s == null) ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8093;
        ToolConsumerProfileService service = new ToolConsumerProfileService(port,
                (args.length > 2) ? args[1] : "regkey",
                (args.length > 2) ? args[2] : "regpassword",
                (args.length > 3) ? args[3] : "http://localhost:8080/mapleta/lti/register");
        service.start();
        System.out.println("listening on port " + service.getPort());
    }
}
