package com.webct.platform.sdk.context.client;

import com.webct.platform.sdk.context.gen.SessionVO;
import com.webct.platform.sdk.context.gen.SettingVO;
import com.webct.platform.sdk.context.gen.SubjectVO;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Properties;

import stubs.webct.VistaStore;

/**
 * Stand-in for the WebCT Vista SDK's context client (outside code that cannot be had): logs in
 * to a course section of stubs.webct.VistaStore instead of the server at the given address.
 * The settings name the login (lg), a timestamp (ts) and md5, the URL-escaped
 * Base64(MD5(lg + ts + secret)); the signature is checked when the store sets a secret.
 */
public class ContextSDK {

    private final URL url;

    public ContextSDK(URL url) {
        this.url = url;
    }

    public SessionVO login(String authenticationModule, long learningContextId, SettingVO[] settings)
            throws RemoteException {
        String lg = null, ts = null, md5 = null;
        for (SettingVO s : settings) {
            if ("lg".equals(s.getName())) lg = s.getValue();
            else if ("ts".equals(s.getName())) ts = s.getValue();
            else if ("md5".equals(s.getName())) md5 = s.getValue();
        }
        if (lg == null || ts == null || md5 == null) {
            throw new RemoteException("Login to " + url + " refused: lg, ts and md5 are needed");
        }
        try {
            String secret = VistaStore.getSecret();
            if (secret != null) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                String expected = Base64.getEncoder().encodeToString(
                        md.digest((lg + ts + secret).getBytes("ISO-8859-1")));
                if (!expected.equals(URLDecoder.decode(md5, "UTF-8"))) {
                    throw new RemoteException("Login to " + url + " refused: bad signature for " + lg);
                }
            }
            SubjectVO subject = new SubjectVO();
            subject.setWebctID(lg);
            Properties section = VistaStore.load(learningContextId);
            for (String key : section.stringPropertyNames()) {
                if (key.startsWith("member.") && key.indexOf('.', 7) < 0 && lg.equals(section.getProperty(key))) {
                    subject.setFirstName(section.getProperty(key + ".first"));
                    subject.setLastName(section.getProperty(key + ".last"));
                    subject.setPersonID(key.substring(7));
                }
            }
            return new SessionVO(lg, subject, learningContextId);
        } catch (RemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new RemoteException("Cannot read the section store", e);
        } catch (Exception e) {
            throw new RemoteException("Login failed", e);
        }
    }

    public void logout(SessionVO session) throws RemoteException {
        session.invalidate();
    }
}
