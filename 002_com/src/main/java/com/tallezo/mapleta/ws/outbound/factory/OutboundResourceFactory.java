package com.tallezo.mapleta.ws.outbound.factory;

import com.tallezo.mapleta.ws.WSProperties;

import edu15.Properties;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Gives the addresses grades are pushed to, by the configured web services server type. A
 * relative URI is taken relative to WS_SERVER_URL, the address of the partner's site.
 */
public class OutboundResourceFactory {

    /**
     * @return the address that takes the grade of one test record
     * @throws MalformedURLException if no absolute address can be made
     */
    public static URL gradeURL() throws MalformedURLException {
        String uri;
        if (WSProperties.moodleServer()) {
            uri = WSProperties.getGradeUriMoodle();
        } else if (WSProperties.blackboardServer()) {
            uri = WSProperties.getGradeUriBlackboard();
        } else if (WSProperties.webctServer()) {
            uri = WSProperties.getGradeUriWebct();
        } else {
            uri = WSProperties.getGradeUriCustom();
        }
        return resolve(uri);
    }

    /**
     * @return the address that takes a grade list
     * @throws MalformedURLException if no absolute address can be made
     */
    public static URL gradeListURL() throws MalformedURLException {
        String uri;
        if (WSProperties.moodleServer()) {
            uri = WSProperties.getGradeListUriMoodle();
        } else if (WSProperties.blackboardServer()) {
            uri = WSProperties.getGradeListUriBlackboard();
        } else if (WSProperties.webctServer()) {
            uri = WSProperties.getGradeListUriWebct();
        } else {
            uri = WSProperties.getGradeListUriCustom();
        }
        return resolve(uri);
    }

    private static URL resolve(String uri) throws MalformedURLException {
        if (!Properties.isPropertySet(uri)) {
            throw new MalformedURLException("No address is set for the web services server");
        }
        if (Properties.isPropertySet(Properties.WS_SERVER_URL)) {
            String base = Properties.WS_SERVER_URL;
            if (!base.endsWith("/")) {
                base += "/";
            }
            return new URL(new URL(base), uri);
        }
        return new URL(uri);
    }
}
