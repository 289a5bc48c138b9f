package gateway;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.qbeditor.beans.ImportBean;

import gateway.question.InitException;
import gateway.question.Question;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A question bank: an ordered list of topics, each holding its questions. It is read from the
 * ".qu" text that Topic.saveTo writes and saved to the database, topic by topic, through the
 * question and question-group services. While it saves, it counts where it is, so a progress page
 * can show the topic and question being stored.
 * <p>
 * The ".qu" text is a sequence of entries "key=value@", separated by any white space, as
 * server.cgi.CGIWriter writes them. In a value, "\@" stands for "@" and "\\" for a backslash;
 * any other backslash is kept as it is. A key is "qu.T.topic" or "qu.T.style" for topic T, or
 * "qu.T.Q.field" for field "field" (which may contain dots, as in "region.2") of question Q of
 * topic T; topics and questions are numbered from 1 and kept in the order of their numbers.
 * Every question needs a "mode" field; the other fields are read by the question type of that
 * mode.
 */
public class Test implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String PREFIX = "qu";

    private Vector<Topic> topics = new Vector<Topic>();

    private transient ClassConf owner;
    private String name = "";

    private int questionCount = 0;

    // progress of a save (or of a validation), read by the progress pages
    private volatile int processingTopicIndex = 0;
    private volatile int savingQuestionInTopicIndex = 0;
    private volatile int savingQuestionIndex = 0;

    /**
     * An empty bank without owner, e.g. to write questions out through a Topic.
     */
    public Test() {
    }

    /**
     * Reads a bank from its ".qu" text (UTF-8).
     *
     * @param in    the text; it is read to its end but not closed
     * @param owner the class the bank is for
     * @param name  the bank's name
     * @throws IOException if the text cannot be read, an entry is malformed, a question has no
     *                     mode or a field is not accepted
     */
    public Test(InputStream in, ClassConf owner, String name) throws IOException {
        this.owner = owner;
        this.name = (name == null) ? "" : name;
        read(in);
    }

    /**
     * A copy with its own topic list; the questions are shared with the original.
     */
    protected Test(Test other) {
        this.owner = other.owner;
        this.name = other.name;
        this.questionCount = other.questionCount;
        for (Topic t : other.topics) {
            Topic copy = (Topic) t.clone();
            copy.setParent(this);
            topics.add(copy);
        }
    }

    // ---------------------------------------------------------------- reading

    private void read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int k;
        while ((k = in.read(b)) != -1) {
            buf.write(b, 0, k);
        }
        String text = new String(buf.toByteArray(), "UTF-8");
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }

        // topic number -> topic fields and questions (question number -> fields), in file order
        TreeMap<Integer, Map<String, String>> topicFields = new TreeMap<Integer, Map<String, String>>();
        TreeMap<Integer, TreeMap<Integer, Map<String, String>>> questionFields =
            new TreeMap<Integer, TreeMap<Integer, Map<String, String>>>();

        int pos = 0;
        int len = text.length();
        while (true) {
            while (pos < len && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
            if (pos >= len) {
                break;
            }
            int eq = text.indexOf('=', pos);
            if (eq == -1) {
                throw new IOException(MessageUtils.getMessage("Test.Error.MalformedEntry") + text.substring(pos).trim());
            }
            String key = text.substring(pos, eq).trim();
            StringBuffer value = new StringBuffer();
            int i = eq + 1;
            boolean ended = false;
            while (i < len) {
                char c = text.charAt(i);
                if (c == '\\' && i + 1 < len && (text.charAt(i + 1) == '@' || text.charAt(i + 1) == '\\')) {
                    value.append(text.charAt(i + 1));
                    i += 2;
                } else if (c == '@') {
                    ended = true;
                    i++;
                    break;
                } else {
                    value.append(c);
                    i++;
                }
            }
            if (!ended) {
                throw new IOException(MessageUtils.getMessage("Test.Error.UnterminatedEntry") + key);
            }
            pos = i;
            addEntry(key, value.toString(), topicFields, questionFields);
        }

        for (Integer t : topicFields.keySet()) {
            Topic topic = new Topic(this);
            topics.add(topic);
            Map<String, String> tf = topicFields.get(t);
            for (Map.Entry<String, String> e : tf.entrySet()) {
                topic.init(e.getKey(), e.getValue());
            }
            TreeMap<Integer, Map<String, String>> qs = questionFields.get(t);
            if (qs == null) {
                continue;
            }
            for (Integer q : qs.keySet()) {
                topic.add(makeQuestion(qs.get(q), t, q));
            }
        }
    }

    private void addEntry(String key, String value, TreeMap<Integer, Map<String, String>> topicFields,
                          TreeMap<Integer, TreeMap<Integer, Map<String, String>>> questionFields) throws IOException {
        String[] parts = key.split("\\.", 4);
        try {
            if (parts.length < 3 || !parts[0].equals(PREFIX)) {
                throw new NumberFormatException();
            }
            Integer t = Integer.valueOf(parts[1]);
            if (!topicFields.containsKey(t)) {
                topicFields.put(t, new LinkedHashMap<String, String>());
            }
            if (parts.length == 3) {
                topicFields.get(t).put(parts[2], value);
                return;
            }
            Integer q = Integer.valueOf(parts[2]);
            TreeMap<Integer, Map<String, String>> qs = questionFields.get(t);
            if (qs == null) {
                qs = new TreeMap<Integer, Map<String, String>>();
                questionFields.put(t, qs);
            }
            Map<String, String> fields = qs.get(q);
            if (fields == null) {
                fields = new LinkedHashMap<String, String>();
                qs.put(q, fields);
            }
            fields.put(parts[3], value);
        } catch (NumberFormatException e) {
            throw new IOException(MessageUtils.getMessage("Test.Error.MalformedKey") + key);
        }
    }

    private Question makeQuestion(Map<String, String> fields, int topicNumber, int questionNumber) throws IOException {
        String mode = fields.get("mode");
        if (mode == null || mode.trim().length() == 0) {
            throw new IOException(MessageUtils.getMessage("Test.Error.NoMode",
                new Object[] { Integer.valueOf(questionNumber), Integer.valueOf(topicNumber) }));
        }
        Question qu = Question.getQuestion(mode.trim());
        for (Map.Entry<String, String> e : fields.entrySet()) {
            try {
                qu.init(e.getKey().split("\\."), e.getValue());
            } catch (InitException ie) {
                throw new IOException(MessageUtils.getMessage("Test.Error.BadField",
                    new Object[] { Integer.valueOf(questionNumber), Integer.valueOf(topicNumber) }) + ie.getMessage());
            } catch (RuntimeException re) {
                // e.g. a region with coordinates that are not numbers
                throw new IOException(MessageUtils.getMessage("Test.Error.BadField",
                    new Object[] { Integer.valueOf(questionNumber), Integer.valueOf(topicNumber) }) + e.getKey() + ": " + re);
            }
        }
        qu.isComplete();
        return qu;
    }

    // ---------------------------------------------------------------- saving

    /**
     * With a stream, writes the bank as ".qu" text (UTF-8) and leaves the stream open; without
     * one, saves it to the database as saveToDB does.
     */
    public void saveTo(OutputStream out, ImportBean importBean) throws IOException {
        if (out == null) {
            saveToDB(importBean);
            return;
        }
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        for (int i = 0; i < topics.size(); i++) {
            topics.get(i).saveTo(pw, PREFIX + "." + (i + 1) + ".", importBean);
        }
        pw.flush();
    }

    /**
     * Saves every question to the database, each topic into the question group importBean
     * chooses. The first failing question ends the save with an IOException; the questions saved
     * before it stay.
     */
    public synchronized void saveToDB(ImportBean importBean) throws IOException {
        savingQuestionIndex = 0;
        for (int i = 0; i < topics.size(); i++) {
            processingTopicIndex = i + 1;
            savingQuestionInTopicIndex = 0;
            topics.get(i).saveTo(null, PREFIX + "." + (i + 1) + ".", importBean);
        }
    }

    // ---------------------------------------------------------------- topics

    public Vector<Topic> getTopics() {
        return topics;
    }

    /**
     * @return the number of topics
     */
    public int size() {
        return topics.size();
    }

    public Topic topic(int index) {
        return topics.get(index);
    }

    public int getQuestionsInTopicCount(int topicIndex) {
        if (topicIndex < 0 || topicIndex >= topics.size()) {
            return 0;
        }
        return topics.get(topicIndex).size();
    }

    /**
     * Changed by Topic as questions are added and removed.
     */
    void incrementQuestionCount(int by) {
        questionCount += by;
    }

    public int getTotalQuestionCount() {
        return questionCount;
    }

    // ---------------------------------------------------------------- owner

    public ClassConf getOwner() {
        return owner;
    }

    public void setOwner(ClassConf owner) {
        this.owner = owner;
    }

    /**
     * The environment questions of this bank work in: the owning class (null when there is none).
     */
    ClassConf getEnv() {
        return owner;
    }

    public String getTestbankName() {
        return name;
    }

    // ---------------------------------------------------------------- progress

    /**
     * @return the 1-based number of the topic being processed, 0 before the first
     */
    public int getProcessingTopicIndex() {
        return processingTopicIndex;
    }

    /**
     * @return the 1-based position in its topic of the question being processed
     */
    public int getProcessingQuestionInTopicIndex() {
        return savingQuestionInTopicIndex;
    }

    /**
     * @return how many questions of the whole bank were reached so far
     */
    public int getProcessingQuestionIndex() {
        return savingQuestionIndex;
    }

    void setSavingQuestionInTopicIndex(int index) {
        savingQuestionInTopicIndex = index;
    }

    void incrementSavingQuestionIndex() {
        savingQuestionIndex++;
    }

    /**
     * Sets the progress counters, for a pass over the questions other than a save.
     */
    protected void setProgress(int topicIndex, int questionInTopicIndex, int questionIndex) {
        processingTopicIndex = topicIndex;
        savingQuestionInTopicIndex = questionInTopicIndex;
        savingQuestionIndex = questionIndex;
    }
}
