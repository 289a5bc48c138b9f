package com.tallezo.mapleta;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Test helper: starts the packaged web app (the exploded war in target/) once per test run in an
 * embedded Jetty 9.4 on a free port, against the database the db.* system properties name and the
 * stand-in math engine, with a new gateway home folder; and a browser that keeps its cookies.
 */
public class WebApp {

	private static String base;
	private static File home;
	private static GreenMail mail;

	/**
	 * The web app's address, ending in "/mapleta/".
	 */
	public static synchronized String start() throws Exception {
		if (base != null)
			return base;
		File module = new File(System.getProperty("user.dir"));
		File war = new File(module, "target/mapleta-1.0-SNAPSHOT");
		if (!new File(war, "WEB-INF/web.xml").isFile())
			throw new IllegalStateException("package the web app first: " + war);
		home = Files.createTempDirectory("mapleta-home").toFile();
		new File(home, "records").mkdirs();
		System.setProperty("MAPLE_PATH", new File(module.getParentFile(), "stubs/bin/maple").getAbsolutePath());

		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		connector.setPort(port);
		server.addConnector(connector);
		base = "http://localhost:" + port + "/mapleta/";
		setProperty("gatewayHomePath", home.getAbsolutePath());
		setProperty("serverURL", base);
		// the mail host (GreenMail) runs before the start's mail check, which enables mail
		try (ServerSocket free = new ServerSocket(0)) {
			mail = new GreenMail(new ServerSetup(free.getLocalPort(), "localhost", ServerSetup.PROTOCOL_SMTP));
		}
		mail.start();
		setProperty("mailServers", "localhost:" + mail.getSmtp().getPort());

		// JSPs: the JSP engine's initializer runs, and the tag libraries come from the struts jar
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext app = new WebAppContext(war.getAbsolutePath(), "/mapleta");
		app.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
		app.setAttribute("org.eclipse.jetty.server.webapp.WebInfIncludeJarPattern", ".*/struts-[^/]*\\.jar$");
		ContextHandler records = new ContextHandler("/mapleta/web");
		ResourceHandler files = new ResourceHandler();
		files.setResourceBase(new File(home, "records").getAbsolutePath());
		files.setDirectoriesListed(false);
		records.setHandler(files);
		server.setHandler(new HandlerList(records, app));
		server.start();
		return base;
	}

	/**
	 * The gateway home folder the web app runs in.
	 */
	public static File home() {
		return home;
	}

	/**
	 * The mail host the web app sends to.
	 */
	public static GreenMail mail() {
		return mail;
	}

	/**
	 * Stores a row of system_properties, as the administrator's settings would.
	 */
	public static void setProperty(String key, String value) throws Exception {
		try (Connection c = DriverManager.getConnection(System.getProperty("db.url"),
				System.getProperty("db.user"), System.getProperty("db.password"))) {
			PreparedStatement st = c.prepareStatement("INSERT INTO system_properties (key, value) VALUES (?, ?)"
					+ " ON CONFLICT (key) DO UPDATE SET value = EXCLUDED.value");
			st.setString(1, key);
			st.setString(2, value);
			st.executeUpdate();
		}
	}

	/**
	 * A browser: keeps its cookies and follows redirects.
	 */
	public static class Browser {
		private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
				.followRedirects(HttpClient.Redirect.NORMAL).build();
		public int status;
		public String url;

		public String get(String path) throws Exception {
			return send(HttpRequest.newBuilder(uri(path)).GET());
		}

		public byte[] download(String path) throws Exception {
			HttpResponse<byte[]> r = client.send(HttpRequest.newBuilder(uri(path)).GET().build(),
					HttpResponse.BodyHandlers.ofByteArray());
			status = r.statusCode();
			url = r.uri().toString();
			return r.body();
		}

		/**
		 * Posts a form; name-value pairs in turn.
		 */
		public String post(String path, String... fields) throws Exception {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString())));
		}

		/**
		 * Posts a multipart form: the fields, and one file under fileField.
		 */
		public String upload(String path, String fileField, String fileName, byte[] content, String... fields)
				throws Exception {
			String boundary = "----mapleta" + System.nanoTime();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Map<String, String> map = new LinkedHashMap<String, String>();
			for (int i = 0; i + 1 < fields.length; i += 2)
				map.put(fields[i], fields[i + 1]);
			for (Map.Entry<String, String> e : map.entrySet())
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
						+ e.getValue() + "\r\n");
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
					+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			out.write(content);
			write(out, "\r\n--" + boundary + "--\r\n");
			return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
					.POST(HttpRequest.BodyPublishers.ofByteArray(out.toByteArray())));
		}

		private static void write(ByteArrayOutputStream out, String s) throws IOException {
			out.write(s.getBytes(StandardCharsets.UTF_8));
		}

		private URI uri(String path) throws Exception {
			return URI.create(path.startsWith("http") ? path : start() + path);
		}

		private String send(HttpRequest.Builder request) throws Exception {
			HttpResponse<String> r = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
			status = r.statusCode();
			url = r.uri().toString();
			return r.body();
		}
	}
}
