/*
 * Talks to the XML class service with its own HttpClient, whose cookie store keeps the login
 * session between posts. Each test turns the passive service on with a known password, logs in as
 * admin when it needs to, and posts a request signed over the current time. The after method
 * restores the settings and logs out. Answers carry code 0 with class elements on success and code
 * 1 without elements when refused.
 */
package com.tallezo.mapleta.ws.struts.action;

import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.tallezo.mapleta.WebApp;
import com.tallezo.mapleta.ws.WebAppSettings;

/**
 * The XML class service: a partner logs in, then posts signed XStream requests.
 */
public class ClassActionIT {

    private final WebAppSettings settings = new WebAppSettings();
    /**
     * Redirects are followed, so a post that answers with a redirect yields the final page body.
     */
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    @Before
    public void allowService() throws Exception {
        settings.set("WS_PASSIVE_ALLOWED", "true");
        settings.set("WS_PASSWORD", "ws-secret");
    }

    @After
    public void restore() throws Exception {
        settings.restore();
        send("logout.do", "application/x-www-form-urlencoded", "");
    }

    private String send(String path, String type, String body) throws Exception {
        // WebApp.start returns the base address the path is appended to, and every request is a
        // POST.
        return client.send(HttpRequest.newBuilder(URI.create(WebApp.start() + path)).header("Content-Type", type)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private String classes(long timestamp, String password) throws Exception {
        // The signature is the Base64 MD5 digest of the timestamp's decimal text followed by the
        // password, as ISO-8859-1 bytes. For timestamp 1000, the digest is taken over
        // 1000ws-secret.
        String signature = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("MD5").digest((timestamp + password).getBytes("ISO-8859-1")));
        return send("ws/ClassAction.do", "text/xml", "<Request><timestamp>" + timestamp + "</timestamp><signature>"
                + signature + "</signature><classId>0</classId><featured>false</featured>"
                + "<openForRegistration>false</openForRegistration></Request>");
    }

    private void loginAsAdmin() throws Exception {
        send("login/login.do", "application/x-www-form-urlencoded", "login=admin&password=admin&terminateOldSession=true");
    }

    @Test
    public void signedRequestGetsTheInstructorsClasses() throws Exception {
        loginAsAdmin();
        String name = "WsClass" + System.nanoTime();
        // Saves a class with admin as its instructor, so the signed request has a class to list.
        send("classadmin/SaveClass.do", "application/x-www-form-urlencoded",
                "className=" + name + "&classShortName=ws&updateInstructor=true&uid=admin");
        String answer = classes(System.currentTimeMillis(), "ws-secret");
        assertTrue(answer, answer.contains("<code>0</code>") && answer.contains("<name>" + name + "</name>")
                && answer.contains("<instructor>System Administrator</instructor>"));
    }

    @Test
    public void expiredOrBadlySignedRequestGetsErrorStatus() throws Exception {
        loginAsAdmin();
        // A timestamp 125 seconds old is refused.
        String expired = classes(System.currentTimeMillis() - 125000, "ws-secret");
        assertTrue(expired, expired.contains("<code>1</code>") && !expired.contains("<element>"));
        String forged = classes(System.currentTimeMillis(), "wrong");
        // A wrong password is refused too, with an answer that differs from the expired one.
        assertTrue(forged, forged.contains("<code>1</code>") && !forged.contains("<element>")
                && !forged.equals(expired));
    }

    @Test
    public void requestWithoutLoginOrWithServiceOffIsRefused() throws Exception {
        String anonymous = classes(System.currentTimeMillis(), "ws-secret");
        assertTrue(anonymous, anonymous.contains("<code>1</code>") && !anonymous.contains("<element>"));
        loginAsAdmin();
        settings.set("WS_PASSIVE_ALLOWED", "false");
        String off = classes(System.currentTimeMillis(), "ws-secret");
        // With the service off, the refusal equals the one for a request with no login.
        assertTrue(off, off.contains("<code>1</code>") && off.equals(anonymous));
    }
}
