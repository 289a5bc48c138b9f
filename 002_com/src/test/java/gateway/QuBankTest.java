/*
 * Builds a two-topic question bank, stores it in the database, writes it as .qu text and parses
 * that text back through the stream constructor of gateway.Test. It then compares topic
 * descriptions, styles, sizes and every field of every question. A second test feeds four
 * malformed snippets, one at a time, and expects each to raise IOException.
 */
package gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tallezo.mapleta.gateway.GatewayFixture;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.qbeditor.beans.ImportBean;

import gateway.question.Fields;
import gateway.question.Question;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A question bank stored in the database and written as ".qu" text by Topic.saveTo is read back
 * by gateway.Test with its topics and every field of its questions; malformed text is refused.
 */
public class QuBankTest {

    /**
     * The owner class for every bank read or written here, stored once before any test runs.
     */
    private static ClassConf cc;

    @BeforeClass
    public static void storeClass() throws Exception {
        GatewayFixture.start();
        ClassDTO c = new ClassDTO();
        c.setName("Banks-" + System.nanoTime());
        c.setVisible(true);
        c.setCreationDate(new Date());
        SystemConf.persistClass(c, false);
        cc = SystemConf.getClassConf(c.getName());
    }

    /**
     * Builds a clickable-image question with two regions, a rectangle given by two corners and a
     * triangle given by three points, and an answer that names one of them.
     */
    private static Question clickable(String name, String text, String answer) throws Exception {
        Question q = Question.getQuestion(Question.MODE_CLICKABLE_IMAGE);
        q.init(new String[] { "name" }, name);
        q.init(new String[] { "question" }, text);
        q.init(new String[] { "comment" }, "Mind the edges");
        q.init(new String[] { "imageURL" }, "http://images.example/map.png");
        q.init(new String[] { "width" }, "300");
        q.init(new String[] { "height" }, "200");
        q.init(new String[] { "region", "1" }, "0,0,100,100");
        q.init(new String[] { "region", "2" }, "150,10 290,10 220,190");
        q.init(new String[] { "answer" }, answer);
        return q;
    }

    /**
     * The text is encoded as UTF-8 to match how the written output is decoded before it is passed
     * here.
     */
    private static gateway.Test read(String text) throws IOException {
        return new gateway.Test(new ByteArrayInputStream(text.getBytes("UTF-8")), cc, "bank");
    }

    @org.junit.Test
    public void writtenBankIsReadBack() throws Exception {
        // Each Topic receives the bank in its constructor and is then added to getTopics()
        // explicitly.
        gateway.Test bank = new gateway.Test();
        bank.setOwner(cc);
        Topic lakes = new Topic(bank);
        lakes.init("topic", "Lakes");
        bank.getTopics().add(lakes);
        // The question text holds an at-sign, a colon and a backslash, all of which the .qu text
        // must carry through unchanged. Going by the malformed samples below, @ is also the
        // character that closes a field.
        lakes.add(clickable("Erie", "Click lake Erie (mail: lakes@example.org, path C:\\maps)", "1"));
        lakes.add(clickable("Huron", "Click lake Huron", "2"));
        Topic rivers = new Topic(bank);
        rivers.init("topic", "Rivers");
        rivers.init("style", "plain");
        bank.getTopics().add(rivers);
        rivers.add(clickable("Nile", "Click the Nile", "2"));
        // The bank is stored in the database first, and the loop below expects every question read
        // back to have a uid.
        bank.saveToDB(new ImportBean(ImportBean.GROUPING.NO_GROUP, cc.getClassDTO()));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bank.saveTo(out, null);
        gateway.Test read = read(out.toString("UTF-8"));

        // Two topics and three questions in all: Erie and Huron under Lakes, and Nile under
        // Rivers.
        assertEquals(2, read.size());
        assertEquals(3, read.getTotalQuestionCount());
        for (int t = 0; t < bank.size(); t++) {
            Topic written = bank.topic(t);
            Topic back = read.topic(t);
            assertEquals(written.getTopicDescription(), back.getTopicDescription());
            assertEquals(written.getStyle(), back.getStyle());
            assertEquals(written.size(), back.size());
            for (int q = 0; q < written.size(); q++) {
                assertNotNull(back.question(q).getUid());
                // Wrapping both questions in Fields compares all their fields in one equality
                // check.
                assertEquals(new Fields(written.question(q)), new Fields(back.question(q)));
                assertTrue(back.question(q).isQuestionOK());
            }
        }
    }

    @org.junit.Test
    public void malformedTextIsRefused() throws Exception {
        // Each snippet is parsed on its own. Reaching fail means the reader accepted it.
        String[] bad = {
            "qu.1.topic=Lakes",                              // no closing @
            "qu.1.1.name=Erie@",                             // question without a mode
            "qu.x.topic=Lakes@",                             // topic number not a number
            "qu.1.1.mode=Clickable Image@ qu.1.1.size=3@",   // field the type does not know
        };
        for (String text : bad) {
            try {
                // Only IOException counts as a refusal; any other exception escapes and fails the
                // test.
                read(text);
                fail("accepted: " + text);
            } catch (IOException e) {
                // refused
            }
        }
    }
}
