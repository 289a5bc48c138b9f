/*
 * Checks WsUtils request signing against a digest computed inside the test. Each test installs a
 * known Properties.WS_PASSWORD before it runs and puts the saved value back afterwards, so the
 * shared static setting does not leak into other tests. sign builds the expected signature without
 * going through WsUtils. request wraps a timestamp and a signature into a ClassRequest.
 * assertRefused requires WsUtils.checkRequest to throw a WsException whose message is the
 * localized text for a given key.
 */
package com.tallezo.mapleta.ws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.ws.exception.WsException;
import com.tallezo.mapleta.ws.inbound.request.ClassRequest;

import edu15.Properties;

import java.security.MessageDigest;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The signed request of the web services: Base64(MD5(timestamp + WS_PASSWORD)), valid for 120
 * seconds either side of its timestamp.
 */
public class WsUtilsSignatureTest {

    /**
     * Value of the global WS_PASSWORD before the test, kept so restorePassword can put it back;
     * the field is static and shared by every test in the JVM.
     */
    private String savedPassword;

    @Before
    public void setPassword() {
        savedPassword = Properties.WS_PASSWORD;
        Properties.WS_PASSWORD = "s3cret";
    }

    @After
    public void restorePassword() {
        Properties.WS_PASSWORD = savedPassword;
    }

    private static String sign(long timestamp, String password) throws Exception {
        // String concatenation puts the timestamp's decimal digits before the password, and
        // ISO-8859-1 maps each character to one byte; e.g. 1234567890123 gives its 13 digit
        // characters followed by the password.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((timestamp + password).getBytes("ISO-8859-1"));
        return Base64.getEncoder().encodeToString(md5);
    }

    private static ClassRequest request(long timestamp, String signature) {
        ClassRequest request = new ClassRequest();
        request.setTimestamp(Long.valueOf(timestamp));
        request.setSignature(signature);
        return request;
    }

    private static void assertRefused(ClassRequest request, String messageKey) {
        try {
            // fail throws an AssertionError, which is not a WsException, so an accepted request
            // escapes the catch and fails the test.
            WsUtils.checkRequest(request);
            fail("request accepted");
        } catch (WsException e) {
            // The expected text comes from MessageUtils rather than a literal, so the test follows
            // whatever the message bundle holds for the key.
            assertEquals(MessageUtils.getMessage(messageKey), e.getMessage());
        }
    }

    @Test
    public void signatureIsBase64OfMd5OfTimestampAndPassword() throws Exception {
        assertEquals(sign(1234567890123L, "s3cret"), WsUtils.getSignature(Long.valueOf(1234567890123L)));
        // The String overload must produce the same digest as the Long overload for the same
        // digits.
        assertEquals(sign(1234567890123L, "s3cret"), WsUtils.getSignature("1234567890123"));
    }

    @Test
    public void validRequestIsAccepted() throws Exception {
        long now = System.currentTimeMillis();
        WsUtils.checkRequest(request(now, sign(now, "s3cret")));
        // 110 seconds in the past is inside the 120-second window, so a signature made for that
        // earlier time is still accepted.
        long early = now - 110000;
        WsUtils.checkRequest(request(early, sign(early, "s3cret")));
    }

    @Test
    public void expiredRequestIsRefused() throws Exception {
        // 125 seconds either way lies 5 seconds outside the window; the signature is correct, so
        // only the age can cause the refusal.
        long old = System.currentTimeMillis() - 125000;
        assertRefused(request(old, sign(old, "s3cret")), "msg.WS.Exception.RequestHasExpired");
        long future = System.currentTimeMillis() + 125000;
        assertRefused(request(future, sign(future, "s3cret")), "msg.WS.Exception.RequestHasExpired");
    }

    @Test
    public void badlySignedRequestIsRefused() throws Exception {
        long now = System.currentTimeMillis();
        // The timestamp stays fresh while the signature is broken three ways: wrong password, a
        // digest of a timestamp one millisecond off, and no signature at all.
        assertRefused(request(now, sign(now, "wrong")), "msg.WS.Exception.InvalidRequest");
        assertRefused(request(now, sign(now + 1, "s3cret")), "msg.WS.Exception.InvalidRequest");
        assertRefused(request(now, null), "msg.WS.Exception.InvalidRequest");
    }
}
