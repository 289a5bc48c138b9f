package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.monitor.QuestionCache;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.qbeditor.beans.ImportBean;

import gateway.Assignment;
import gateway.ClassConf;
import gateway.question.random.RandomizationException;
import gateway.question.random.RandomizationVariables;
import gateway.question.random.Randomizer;
import gateway.response.Response;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A question of a question bank. Each question type (its "mode") is a subclass that reads its
 * own fields in init, writes them back in writeFieldsTo, poses itself, grades a response and
 * comments on it. The fields every type shares (name, comment, algorithm, hint, ...) are handled
 * here. Questions are made by mode, from a stored record or by record id.
 */
public abstract class Question implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(Question.class);

    /** Mode of the placeholder shown in place of a question that cannot be loaded. */
    public static final String MODE_BROKEN = "Broken";

    public static final String MODE_CLICKABLE_IMAGE = "Clickable Image";

    /** The modes this version knows, each with its description (stored as modedescription). */
    private static final String[][] MODES = {
        { MODE_CLICKABLE_IMAGE, "Clickable Image" },
    };

    /** Fields shared by every question type, written back in this order. */
    private static final String[] COMMON_FIELDS = {
        "name", "uid", "comment", "algorithm", "hint", "info", "solution", "annotation", "description", "tags", "editing"
    };

    private String mode;
    private long dbId = -1L;
    private Long latestRevisionId;
    private Hashtable<String, String> common = new Hashtable<String, String>();
    private transient ClassConf environment;

    /** The comment shown with the feedback on a response. */
    protected String comment;

    /** A grade at or above this counts as correct. */
    protected double passingScore = 1.0;

    /** Why the question is not complete; filled by isComplete. */
    protected StringBuffer incompleteMsg = new StringBuffer();

    /** The result of the last completeness check. */
    protected boolean questionOK = false;

    // ---------------------------------------------------------------- factories

    /**
     * A new, empty question of the given mode. An unknown mode, and the mode "Broken", give a
     * BrokenQuestion that keeps the mode name.
     */
    public static Question getQuestion(String mode) {
        try {
            return create(mode);
        } catch (UnknownModeException e) {
            return new BrokenQuestion(mode);
        }
    }

    /**
     * The stored question with this id, through the question cache.
     */
    public static Question getQuestion(long id) throws UnknownModeException, InitException {
        return QuestionCache.getInstance().getQuestion(Long.valueOf(id));
    }

    /**
     * Builds a question from its stored record: the mode chooses the type, and the stored fields
     * are read back through init. A record of an unknown mode gives a BrokenQuestion holding its
     * fields, as does one that names no mode.
     *
     * @throws InitException if a stored field is not accepted
     */
    public static Question getQuestion(QuestionDTO dto) throws InitException {
        String mode = dto.getMode();
        Question qu = getQuestion(mode == null ? "" : mode.trim());
        Properties fields = readFields(dto.getQuestionFields());
        if (fields.isEmpty()) {
            // a record without serialized fields still has its columns
            putIfSet(fields, "name", dto.getName());
            putIfSet(fields, "question", dto.getQuestionText());
            putIfSet(fields, "comment", dto.getComment());
            putIfSet(fields, "algorithm", dto.getAlgorithm());
            putIfSet(fields, "hint", dto.getHint());
            putIfSet(fields, "info", dto.getInfo());
            putIfSet(fields, "solution", dto.getSolution());
            putIfSet(fields, "annotation", dto.getAnnotation());
            putIfSet(fields, "description", dto.getDescription());
        }
        for (Enumeration<?> e = fields.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (key.equals("mode")) {
                continue;
            }
            qu.init(key.split("\\."), fields.getProperty(key));
        }
        qu.setDbId(dto.getId());
        qu.setUid(dto.getUid());
        qu.latestRevisionId = dto.getLatestRevisionId();
        qu.isComplete();
        return qu;
    }

    private static Question create(String mode) throws UnknownModeException {
        Question qu;
        if (MODE_CLICKABLE_IMAGE.equals(mode)) {
            qu = new ClickableImageQuestion();
        } else {
            throw new UnknownModeException(mode);
        }
        qu.mode = mode;
        return qu;
    }

    /**
     * @return the known modes' descriptions, as stored in the modedescription column
     */
    public static String[] getModeDescriptions() {
        String[] list = new String[MODES.length];
        for (int i = 0; i < MODES.length; i++) {
            list[i] = MODES[i][1];
        }
        return list;
    }

    /**
     * @return the description of a known mode, or the mode itself
     */
    public static String getModeDescription(String mode) {
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i][0].equals(mode)) {
                return MODES[i][1];
            }
        }
        return mode;
    }

    // ---------------------------------------------------------------- database

    /**
     * Stores a question given by its fields: a new record when id is not positive, otherwise the
     * record with that id is updated. The author is the importBean's class; the uid a bank
     * brought along is kept. The returned record holds the id and uid given by the database.
     */
    public static QuestionDTO saveToDB(long id, Properties fields, ImportBean importBean) throws ServiceProviderException {
        QuestionDTO dto = new QuestionDTO();
        if (id > 0) {
            dto.setId(id);
        }
        String mode = fields.getProperty("mode");
        dto.setMode(mode);
        dto.setModeDescription(getModeDescription(mode));
        dto.setName(fields.getProperty("name", ""));
        dto.setQuestionText(fields.getProperty("question", ""));
        dto.setAlgorithm(fields.getProperty("algorithm", ""));
        dto.setComment(fields.getProperty("comment", ""));
        dto.setHint(fields.getProperty("hint", ""));
        dto.setInfo(fields.getProperty("info", ""));
        dto.setSolution(fields.getProperty("solution", ""));
        dto.setAnnotation(fields.getProperty("annotation", ""));
        dto.setDescription(fields.getProperty("description", ""));
        dto.setTags(fields.getProperty("tags", ""));
        dto.setUid(fields.getProperty("uid"));
        dto.setQuestionFields(writeFields(fields));
        if (importBean != null) {
            dto.setAuthor(importBean.getAuthor());
        }
        ServiceFactory.questionService().saveQuestion(dto);
        return dto;
    }

    /**
     * A stored field list with its name field set to name; an empty list stays empty (its record's
     * columns are read instead).
     */
    public static String renameFields(String text, String name) throws InitException {
        Properties fields = readFields(text);
        if (!fields.isEmpty()) {
            fields.setProperty("name", name);
        }
        return writeFields(fields);
    }

    /**
     * Fields as stored in the questionfields column: java.util.Properties text without the
     * date comment.
     */
    private static String writeFields(Properties fields) {
        Properties p = new Properties();
        for (Enumeration<?> e = fields.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (!key.equals("uid")) {
                p.setProperty(key, fields.getProperty(key));
            }
        }
        StringWriter w = new StringWriter();
        try {
            p.store(w, null);
        } catch (IOException e) {
            // a StringWriter does not fail
        }
        StringBuffer sb = new StringBuffer();
        String[] lines = w.toString().split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].startsWith("#")) {
                sb.append(lines[i]).append('\n');
            }
        }
        return sb.toString();
    }

    private static Properties readFields(String text) throws InitException {
        Properties p = new Properties();
        if (text != null && text.trim().length() > 0) {
            try {
                p.load(new StringReader(text));
            } catch (IOException e) {
                throw new InitException(e);
            } catch (IllegalArgumentException e) {
                throw new InitException(e);
            }
        }
        return p;
    }

    private static void putIfSet(Properties p, String key, String value) {
        if (value != null && value.length() > 0) {
            p.setProperty(key, value);
        }
    }

    // ---------------------------------------------------------------- fields

    /**
     * Reads one field. fields is the field name split at its dots ("region.2" gives {"region",
     * "2"}). This reads the fields every type shares; a type reads its own first and passes the
     * rest here.
     *
     * @throws InitException for a field no type knows
     */
    public void init(String[] fields, String value) throws InitException {
        String tag = fields[0];
        if (tag.equals("mode")) {
            return;
        }
        if (fields.length == 1) {
            for (int i = 0; i < COMMON_FIELDS.length; i++) {
                if (COMMON_FIELDS[i].equals(tag)) {
                    if (tag.equals("comment")) {
                        comment = value;
                    }
                    if (value == null) {
                        common.remove(tag);
                    } else {
                        common.put(tag, value);
                    }
                    return;
                }
            }
        }
        throw new InitException(MessageUtils.getMessage("Question.Error.UnknownField") + join(fields));
    }

    private static String join(String[] fields) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(fields[i]);
        }
        return sb.toString();
    }

    /**
     * Writes the fields as init reads them; a type adds its own after calling this.
     */
    void writeFieldsTo(Hashtable t) {
        t.put("mode", mode);
        for (int i = 0; i < COMMON_FIELDS.length; i++) {
            String value = (COMMON_FIELDS[i].equals("comment")) ? comment : common.get(COMMON_FIELDS[i]);
            if (value != null) {
                t.put(COMMON_FIELDS[i], value);
            }
        }
    }

    // ---------------------------------------------------------------- completeness

    /**
     * Checks what every type needs and records the result in questionOK. A type clears
     * incompleteMsg, adds its own findings and then calls this.
     */
    public boolean isComplete() {
        if (mode == null) {
            incompleteMsg.append(MessageUtils.getMessage("Question.Error.NoMode")).append("<BR>");
        }
        questionOK = (incompleteMsg.length() == 0);
        return questionOK;
    }

    /**
     * Complete, and the version's algorithm ran without error.
     */
    public boolean isComplete(Version v) {
        boolean complete = isComplete();
        if (v == null) {
            return false;
        }
        if (v.getError() != null) {
            incompleteMsg.append(MessageUtils.getMessage("Question.Error.Algorithm"))
                .append(v.getError().getMessage()).append("<BR>");
            questionOK = false;
            return false;
        }
        return complete;
    }

    /**
     * Checks the question again after its fields were read, so its answers can be used.
     */
    public void initialize() {
        resetIncompleteMsg();
        isComplete();
    }

    public boolean isQuestionOK() {
        return questionOK;
    }

    public String getIncompleteMsg() {
        return incompleteMsg.toString();
    }

    protected void resetIncompleteMsg() {
        incompleteMsg.setLength(0);
    }

    // ---------------------------------------------------------------- versions and randomization

    /**
     * A new random version: the algorithm is run once. A failing algorithm gives a version
     * without variables that keeps the failure (see isComplete(Version)).
     */
    public Version getVersion() {
        RandomizationVariables vars;
        RandomizationException error = null;
        try {
            vars = Randomizer.run(common.get("algorithm"));
        } catch (RandomizationException e) {
            log.warn("Algorithm of question " + dbId + " failed: " + e.getMessage());
            vars = new RandomizationVariables();
            error = e;
        }
        return new Version(vars, getLocalVersion(vars), error);
    }

    /**
     * The type's key for a version made with these variables.
     */
    abstract String getLocalVersion(RandomizationVariables vars);

    protected String randomizeText(String text, Version v) throws RandomizationException {
        return Randomizer.randomize(text, (v == null) ? null : v.getRandomization(), Randomizer.TEXT);
    }

    /**
     * The value with the version's variables put in, evaluated to a number.
     */
    protected String randomizeNumeric(String value, Version v) throws RandomizationException {
        if (value == null) {
            throw new RandomizationException(MessageUtils.getMessage("Question.Error.NoValue"));
        }
        return Randomizer.randomize(value, (v == null) ? null : v.getRandomization(), Randomizer.NUMERIC);
    }

    /**
     * HTML that reports a randomization failure in place, followed by the text as it was.
     */
    protected String reportRandomizationError(String where, String text, Exception e) {
        log.warn("Randomization failed in " + where + " of question " + dbId, e);
        return "<font color=\"red\">" + MessageUtils.getMessage("Question.Error.Randomization") + " (" + where + "): "
            + e.getMessage() + "</font><br>\n" + (text == null ? "" : text);
    }

    // ---------------------------------------------------------------- posing and grading

    public abstract String poseInHtml(String id, Response prev, Version v, HttpServletRequest request);

    public abstract String poseInStaticHtml(Version v);

    /**
     * @return the grade of the response, from 0 to 1
     */
    public abstract double grade(Response resp, Version v);

    public abstract String commentOnResponseInHtml(Response resp, double grade, Version v, Assignment.FeedbackPolicy fbPolicy);

    /**
     * @return the type of response this question takes (a gateway.response type name)
     */
    protected abstract String getResponseType();

    /**
     * A hidden form field telling the answer handler which response type "ans.&lt;id&gt;" holds.
     */
    protected String getResponseTypeTag(String id) {
        return "<input type=\"hidden\" name=\"ans." + id + ".type\" value=\"" + getResponseType() + "\">\n";
    }

    /**
     * Table rows with the question's hint, for the feedback on a response; empty when the
     * question has no hint.
     */
    protected String getRefdHintsAsHtml(Response resp) {
        String hint = common.get("hint");
        if (hint == null || hint.trim().length() == 0) {
            return "";
        }
        return "<tr><th>" + MessageUtils.getMessage("Question.Hint") + "</th><td>" + hint + "</td></tr>";
    }

    /**
     * @return the correct answers, one entry per part
     */
    public String[] getAnswer() {
        return new String[0];
    }

    /**
     * @return the number of parts of the answer
     */
    public int getSize() {
        return getAnswer().length;
    }

    // ---------------------------------------------------------------- properties

    public String getMode() {
        return mode;
    }

    void setMode(String mode) {
        this.mode = mode;
    }

    public String getName() {
        return common.get("name");
    }

    /**
     * The question's name, or deflt when it has none.
     */
    public String getDescription(int topicNumber, String deflt) {
        String name = getName();
        return (name == null || name.trim().length() == 0) ? deflt : name;
    }

    /**
     * @return the id of the question's record, -1 before it is stored
     */
    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    /**
     * @return the question's identity within a test: its record id
     */
    public long getID() {
        return dbId;
    }

    public Long getLatestRevisionId() {
        return latestRevisionId;
    }

    public String getUid() {
        return common.get("uid");
    }

    public void setUid(String uid) {
        if (uid == null) {
            common.remove("uid");
        } else {
            common.put("uid", uid);
        }
    }

    /**
     * The class the question bank belongs to; relative resources resolve against it.
     */
    public void setEnvironment(ClassConf environment) {
        this.environment = environment;
    }

    public ClassConf getEnvironment() {
        return environment;
    }
}
