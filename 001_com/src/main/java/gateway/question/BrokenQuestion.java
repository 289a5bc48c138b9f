package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.Assignment;
import gateway.question.random.RandomizationVariables;
import gateway.response.Response;
import gateway.response.StoredResponse;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Stands in for a question that cannot be used: one of a mode this version does not know, or one
 * whose record cannot be loaded ("Broken"). It keeps every field it is given and writes them back
 * unchanged, so a bank holding such questions is imported and exported without loss. It poses
 * as a notice and grades every response 0.
 */
public class BrokenQuestion extends Question {

    private static final long serialVersionUID = 1L;

    private Hashtable<String, String> fields = new Hashtable<String, String>();

    BrokenQuestion(String mode) {
        setMode(mode == null ? MODE_BROKEN : mode);
    }

    @Override
    public void init(String[] tags, String value) throws InitException {
        StringBuffer key = new StringBuffer();
        for (int i = 0; i < tags.length; i++) {
            if (i > 0) {
                key.append('.');
            }
            key.append(tags[i]);
        }
        if (key.toString().equals("mode")) {
            return;
        }
        if (tags.length == 1 && (tags[0].equals("name") || tags[0].equals("uid") || tags[0].equals("comment"))) {
            super.init(tags, value);
            return;
        }
        if (value != null) {
            fields.put(key.toString(), value);
        }
    }

    @Override
    void writeFieldsTo(Hashtable t) {
        super.writeFieldsTo(t);
        for (Enumeration<String> e = fields.keys(); e.hasMoreElements();) {
            String key = e.nextElement();
            t.put(key, fields.get(key));
        }
    }

    @Override
    public boolean isComplete() {
        resetIncompleteMsg();
        incompleteMsg.append(MessageUtils.getMessage("BrokenQuestion.Message")).append(" ").append(getMode()).append("<BR>");
        questionOK = false;
        return false;
    }

    @Override
    String getLocalVersion(RandomizationVariables vars) {
        return "";
    }

    @Override
    public String poseInHtml(String id, Response prev, Version v, HttpServletRequest request) {
        return poseInStaticHtml(v);
    }

    @Override
    public String poseInStaticHtml(Version v) {
        return "<font color=\"red\">" + MessageUtils.getMessage("BrokenQuestion.Message") + "</font>\n";
    }

    @Override
    public double grade(Response resp, Version v) {
        return 0.0;
    }

    @Override
    public String commentOnResponseInHtml(Response resp, double grade, Version v, Assignment.FeedbackPolicy fbPolicy) {
        return poseInStaticHtml(v);
    }

    @Override
    protected String getResponseType() {
        return StoredResponse.getType();
    }
}
