package blackboard.plugin;

import blackboard.plugin.datatransfer.GradeList;

import com.thoughtworks.xstream.XStream;

import edu15.Properties;

import gateway.Assignment;
import gateway.ClassConf;
import gateway.Student;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends grades to the Blackboard course a class is linked to. The grades go to the grade receiver
 * of the web app's plug-in on the Blackboard server (BB_SERVER) as an HTTP POST of the form
 * fields <code>course_id</code> (the class's course id), <code>ts</code> (the time in
 * milliseconds), <code>md5</code> (Base64 of the MD5 of course id, time and BB_TO_EDU_PASSWORD)
 * and <code>grades</code> (the grade list as XML: a <code>gradeList</code> of
 * <code>lineItem</code> elements). The receiver answers HTTP 200 when it took the grades.
 */
public class Gradebook {

    private static Log log = LogFactory.getLog(Gradebook.class);

    /** Path of the plug-in's grade receiver on the Blackboard server. */
    public static final String GRADE_RECEIVER_PATH = "/webapps/mapleta/gradebook";

    /**
     * Sends the grades of a gradebook view.
     * 
     * @return the outcome, to be shown to the instructor
     */
    public static String submitGradeView(ClassConf cc, GradeList l) {
        try {
            int status = post(cc, l);
            if (status == HttpURLConnection.HTTP_OK) {
                return "Exported " + l.size() + " grades.";
            }
            return "The Blackboard server refused the grades (HTTP " + status + ").";
        } catch (Exception e) {
            log.error("Grade export to Blackboard failed", e);
            return "An exception occurred of type " + e.getClass();
        }
    }

    /**
     * Sends the grade of one graded test record; a failure is logged.
     */
    public static void add(ClassConf cc, Student student, Student.TestRecord testRecord) {
        try {
            Assignment asgn = testRecord.getAnswerSheet().getAssignment();
            GradeList.LineItem item = new GradeList.LineItem();
            item.setLogin(testRecord.getLogin());
            item.setTitle(asgn.getName());
            item.setType(asgn.getModeDescription());
            item.setPointsPossible(asgn.getTotal() == null ? 0f : asgn.getTotal().floatValue());
            item.setWeight((int) asgn.getWeighting());
            item.setScore(String.valueOf(testRecord.getGrade().score()));
            item.setTime(testRecord.getLastAction());
            GradeList l = new GradeList();
            l.addLineItem(item);
            int status = post(cc, l);
            if (status != HttpURLConnection.HTTP_OK) {
                log.error("The Blackboard server refused the grade of " + testRecord.getLogin() + " (HTTP "
                        + status + ")");
            }
        } catch (Exception e) {
            log.error("Grade push to Blackboard failed", e);
        }
    }

    /**
     * Posts the grades to the grade receiver.
     * 
     * @return the HTTP status of the answer
     */
    static int post(ClassConf cc, GradeList l) throws IOException {
        String courseId = cc.getClassDTO().getCourseId();
        if (courseId == null) {
            courseId = "";
        }
        String ts = String.valueOf(System.currentTimeMillis());
        String body = new StringBuilder("course_id=").append(encode(courseId))
                .append("&ts=").append(ts)
                .append("&md5=").append(encode(getSignature(courseId, ts)))
                .append("&grades=").append(encode(toXml(l)))
                .toString();

        HttpURLConnection conn = (HttpURLConnection) new URL(getServerUrl() + GRADE_RECEIVER_PATH).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * @return BB_SERVER with a scheme and without a closing slash
     */
    private static String getServerUrl() {
        String server = Properties.BB_SERVER.trim();
        if (!server.startsWith("http://") && !server.startsWith("https://")) {
            server = "http://" + server;
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    static String toXml(GradeList l) {
        XStream xstream = new XStream();
        xstream.alias("gradeList", GradeList.class);
        xstream.alias("lineItem", GradeList.LineItem.class);
        return xstream.toXML(l);
    }

    /**
     * @return Base64 of the MD5 of the values followed by the shared secret
     */
    static String getSignature(String courseId, String ts) {
        try {
            String s = courseId + ts + Properties.BB_TO_EDU_PASSWORD;
            byte[] md5sum = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(md5sum);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("JVM does not support MD5", e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("JVM does not support UTF-8", e);
        }
    }

    private static String encode(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }
}
