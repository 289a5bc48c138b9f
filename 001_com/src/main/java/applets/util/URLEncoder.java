package applets.util;

import java.io.UnsupportedEncodingException;

/**
 * Makes a URL text safe to open: characters a URL may not hold (spaces, non-ASCII, ...) are
 * percent-encoded as UTF-8, while the URL's own punctuation (/ : ? &amp; = # % and the like)
 * stays as it is.
 */
public class URLEncoder {

	private static final String KEEP = "-_.!~*'()/:?&=#%;@+$,[]";

	private URLEncoder() {
	}

	public static String encode(String url) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if ((c < 128 && Character.isLetterOrDigit(c)) || KEEP.indexOf(c) >= 0) {
				out.append(c);
			} else {
				String s = String.valueOf(c);
				if (Character.isHighSurrogate(c) && i + 1 < url.length() && Character.isLowSurrogate(url.charAt(i + 1))) {
					s = url.substring(i, i + 2);
					i++;
				}
				try {
					byte[] bytes = s.getBytes("UTF-8");
					for (int b = 0; b < bytes.length; b++) {
						out.append('%').append(Character.toUpperCase(Character.forDigit((bytes[b] >> 4) & 0xF, 16)))
								.append(Character.toUpperCase(Character.forDigit(bytes[b] & 0xF, 16)));
					}
				} catch (UnsupportedEncodingException e) {
					out.append(s);
				}
			}
		}
		return out.toString();
	}
}
