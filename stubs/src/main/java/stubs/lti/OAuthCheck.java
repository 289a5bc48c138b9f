package stubs.lti;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checks a request signed as an LTI tool signs its service calls (used by the LTI stand-ins in
 * this package): OAuth 1.0 HMAC-SHA1 in the Authorization header with an oauth_body_hash of the
 * body, the key and secret being those the stand-in was given, a timestamp at most five minutes
 * off. Only the JDK is used, so the stand-ins run on the web app's classes alone.
 */
final class OAuthCheck {

    private static final long MAX_SKEW_SECONDS = 300;

    private OAuthCheck() {
    }

    /**
     * @param url the URL the request was sent to, without query
     * @param query the raw query string, or null
     * @return null when the request is signed right, else why not
     */
    static String check(String method, String url, String query, String authorization, byte[] body,
            String key, String secret) {
        if (authorization == null || !authorization.regionMatches(true, 0, "OAuth ", 0, 6)) {
            return "no OAuth Authorization header";
        }
        Map<String, String> oauth = new HashMap<String, String>();
        for (String part : authorization.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = part.substring(0, eq).trim();
            String value = part.substring(eq + 1).trim();
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }
            oauth.put(decode(name), decode(value));
        }
        if (!key.equals(oauth.get("oauth_consumer_key"))) {
            return "unknown consumer key " + oauth.get("oauth_consumer_key");
        }
        if (!"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) {
            return "unsupported signature method " + oauth.get("oauth_signature_method");
        }
        try {
            long ts = Long.parseLong(oauth.get("oauth_timestamp"));
            if (Math.abs(System.currentTimeMillis() / 1000 - ts) > MAX_SKEW_SECONDS) {
                return "timestamp out of range";
            }
            String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(body));
            if (!hash.equals(oauth.get("oauth_body_hash"))) {
                return "body hash does not match the body";
            }

            // encoded name and value pairs, sorted by name, then value
            List<String[]> pairs = new ArrayList<String[]>();
            for (Map.Entry<String, String> e : oauth.entrySet()) {
                if (!e.getKey().equals("realm") && !e.getKey().equals("oauth_signature")) {
                    pairs.add(new String[] {encode(e.getKey()), encode(e.getValue())});
                }
            }
            if (query != null && query.length() > 0) {
                for (String p : query.split("&")) {
                    int eq = p.indexOf('=');
                    String n = decode(eq < 0 ? p : p.substring(0, eq));
                    String v = eq < 0 ? "" : decode(p.substring(eq + 1));
                    pairs.add(new String[] {encode(n), encode(v)});
                }
            }
            Collections.sort(pairs, new Comparator<String[]>() {
                public int compare(String[] a, String[] b) {
                    int c = a[0].compareTo(b[0]);
                    return (c != 0) ? c : a[1].compareTo(b[1]);
                }
            });
            StringBuilder params = new StringBuilder();
            for (String[] p : pairs) {
                params.append(params.length() == 0 ? "" : "&").append(p[0]).append('=').append(p[1]);
            }
            String base = method.toUpperCase() + "&" + encode(url) + "&" + encode(params.toString());

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(secret) + "&").getBytes("UTF-8"), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
            if (!expected.equals(oauth.get("oauth_signature"))) {
                return "bad signature";
            }
        } catch (Exception e) {
            return "cannot check the signature: " + e;
        }
        return null;
    }

    /** RFC 3986 percent encoding, as OAuth wants it. */
    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
