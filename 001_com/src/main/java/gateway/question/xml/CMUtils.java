package gateway.question.xml;

import com.tallezo.mapleta.pm.dto.QuestionDTO;

import gateway.question.Fields;
import gateway.question.InitException;
import gateway.question.Question;
import gateway.question.UnknownModeException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds content modules from question records and writes them to zip archives.
 */
public class CMUtils {

    /** Name of the archive entry that holds the questions. */
    public static final String QUESTIONS_ENTRY = "questions.xml";

    public static CM cmFromQuestionDTOs(List<QuestionDTO> questions) throws UnknownModeException, InitException {
        CM cm = new CM();
        for (QuestionDTO dto : questions) {
            cm.add(Question.getQuestion(dto));
        }
        return cm;
    }

    /**
     * Writes the module as one XML entry: a &lt;question&gt; element per question with a
     * &lt;field name="..."&gt; element per field. The zip stream is left open.
     */
    public static void writeToZip(CM cm, ZipOutputStream zip) throws IOException {
        zip.putNextEntry(new ZipEntry(QUESTIONS_ENTRY));
        Writer w = new OutputStreamWriter(zip, "UTF-8");
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<questions>\n");
        for (Question qu : cm.getQuestions()) {
            w.write("  <question>\n");
            Properties fields = new Fields(qu);
            for (String key : fields.stringPropertyNames()) {
                w.write("    <field name=\"" + escape(key) + "\">" + escape(fields.getProperty(key)) + "</field>\n");
            }
            w.write("  </question>\n");
        }
        w.write("</questions>\n");
        w.flush();
        zip.closeEntry();
    }

    private static String escape(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }
}
