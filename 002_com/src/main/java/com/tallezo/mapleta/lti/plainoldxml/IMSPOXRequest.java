/*
 * Sends a score to an LTI 1.1 outcome service and checks the reply. sendReplaceResult validates
 * the score, fills the XML template, hashes the exact body with getBodyHash, and signs the POST
 * with that hash as an extra OAuth parameter. It then reads the HTTP status and, through
 * firstText, the imsx_codeMajor and imsx_description of the reply. Any failure along this path
 * ends as an LtiException or as a signing, digest or I/O exception.
 */
package com.tallezo.mapleta.lti.plainoldxml;

import com.tallezo.mapleta.lti.LtiException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.http.HttpParameters;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * LTI 1.1 Basic Outcomes over IMS Plain Old XML: the body hash of a signed request
 * (oauth_body_hash) and the replaceResult request that posts a score to the consumer.
 */
public class IMSPOXRequest {

	/**
	 * Its three %s slots are filled in order by String.format: a message identifier, the sourcedId
	 * and the score, the last two XML-escaped.
	 */
	private static final String REPLACE_RESULT_REQUEST =
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<imsx_POXEnvelopeRequest xmlns=\"http://www.imsglobal.org/services/ltiv1p1/xsd/imsoms_v1p0\">\n"
			+ "  <imsx_POXHeader>\n"
			+ "    <imsx_POXRequestHeaderInfo>\n"
			+ "      <imsx_version>V1.0</imsx_version>\n"
			+ "      <imsx_messageIdentifier>%s</imsx_messageIdentifier>\n"
			+ "    </imsx_POXRequestHeaderInfo>\n"
			+ "  </imsx_POXHeader>\n"
			+ "  <imsx_POXBody>\n"
			+ "    <replaceResultRequest>\n"
			+ "      <resultRecord>\n"
			+ "        <sourcedGUID>\n"
			+ "          <sourcedId>%s</sourcedId>\n"
			+ "        </sourcedGUID>\n"
			+ "        <result>\n"
			+ "          <resultScore>\n"
			+ "            <language>en</language>\n"
			+ "            <textString>%s</textString>\n"
			+ "          </resultScore>\n"
			+ "        </result>\n"
			+ "      </resultRecord>\n"
			+ "    </replaceResultRequest>\n"
			+ "  </imsx_POXBody>\n"
			+ "</imsx_POXEnvelopeRequest>\n";

	private IMSPOXRequest() {
	}

	/**
	 * Base64 of the SHA-1 digest of the UTF-8 body, as the oauth_body_hash parameter carries it.
	 */
	public static String getBodyHash(String body) throws GeneralSecurityException, IOException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		// The digest covers the UTF-8 bytes, the same encoding the request entity uses, so the
		// hash matches the body that is sent.
		return Base64.getEncoder().encodeToString(md.digest(body.getBytes("UTF-8")));
	}

	/**
	 * Posts the score (a decimal from 0 to 1) for the result sourcedId to the consumer's outcome
	 * service, signed with the key and secret and carrying the body hash. Throws when the score is
	 * out of range, the service answers with an HTTP error, or its imsx_codeMajor is not success.
	 */
	public static void sendReplaceResult(String url, String key, String secret, String sourcedid, String score)
			throws IOException, GeneralSecurityException, OAuthException, LtiException {
		double value;
		try {
			// The score text itself goes into the body; it is parsed only to check it.
			value = Double.parseDouble(score);
		} catch (NumberFormatException e) {
			throw new LtiException("Score is not a number: " + score);
		}
		// NaN fails every comparison, so it needs its own test. "0.85" passes, while "1.2", "-0.1"
		// and "Infinity" are refused.
		if (Double.isNaN(value) || value < 0.0 || value > 1.0) {
			throw new LtiException("Score must be between 0.0 and 1.0: " + score);
		}

		// A fresh random UUID is used as the message identifier of each request.
		String body = String.format(REPLACE_RESULT_REQUEST,
				UUID.randomUUID().toString(),
				StringEscapeUtils.escapeXml(sourcedid),
				StringEscapeUtils.escapeXml(score));

		HttpPost request = new HttpPost(url);
		request.setHeader("Content-Type", "application/xml");
		request.setEntity(new StringEntity(body, "UTF-8"));

		HttpParameters parameters = new HttpParameters();
		// The hash is taken over the very string placed in the entity; any later change to the
		// body would break the match.
		parameters.put("oauth_body_hash", getBodyHash(body), true);
		CommonsHttpOAuthConsumer signer = new CommonsHttpOAuthConsumer(key, secret);
		// Added before sign, so oauth_body_hash is covered by the signature in the Authorization
		// header.
		signer.setAdditionalParameters(parameters);
		signer.sign(request);

		// A client is made for each call and closed in the finally block, even when execute
		// throws.
		CloseableHttpClient client = HttpClients.createDefault();
		String answer;
		int status;
		try {
			HttpResponse response = client.execute(request);
			status = response.getStatusLine().getStatusCode();
			// A reply without an entity is read as an empty string, which then fails the XML parse
			// below.
			answer = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.close();
		}

		// An HTTP error is reported with its body before any parse is tried.
		if (status >= 400) {
			throw new LtiException("Outcome service answered HTTP " + status + ": " + answer);
		}

		String codeMajor = null;
		String description = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// DOCTYPE declarations are refused, so the reply cannot pull in external entities.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer.getBytes("UTF-8")));
			codeMajor = firstText(doc, "imsx_codeMajor");
			description = firstText(doc, "imsx_description");
		} catch (Exception e) {
			throw new LtiException("Outcome service answered no POX response: " + answer, e);
		}

		// The check ignores case; a missing codeMajor is null and is refused as well.
		if (!"success".equalsIgnoreCase(codeMajor)) {
			throw new LtiException("Outcome service refused the result (" + codeMajor + "): " + description);
		}
	}

	private static String firstText(Document doc, String tagName) {
		// A namespaced reply is matched by local name under any namespace; a reply without
		// namespaces falls back to a plain tag-name match.
		NodeList list = doc.getElementsByTagNameNS("*", tagName);
		if (list.getLength() == 0) {
			list = doc.getElementsByTagName(tagName);
		}
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}

}
