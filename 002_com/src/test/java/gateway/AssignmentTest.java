/*
 * Round-trips an assignment through two storage paths: the class's database store, read again
 * after the class drops its loaded content, and a Properties map written by saveTo and read by
 * loadFrom. A one-time setup starts the gateway fixture, then stores a new class and two
 * clickable-image questions whose ids the sample groups refer to. Each test builds its own sample
 * and compares its settings, group sizes, question numbers and annotations field by field, because
 * the copy read back is a different object.
 */
package gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import com.tallezo.mapleta.gateway.GatewayFixture;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.qbeditor.beans.ImportBean;

import configureTest.CreateModule;
import configureTest.ManageModules;

import gateway.question.Fields;
import gateway.question.Question;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An assignment with its settings and question groups comes back the same after it is stored and
 * the class loads it again, and after it is written in the module Properties format and read in.
 */
public class AssignmentTest {

    /**
     * Shared by both tests and set once in storeClassAndQuestions, which has to run before either
     * test.
     */
    private static ClassConf cc;
    /**
     * Database ids of the two stored questions, used as the question numbers inside the sample
     * groups.
     */
    private static long q1;
    private static long q2;

    @BeforeClass
    public static void storeClassAndQuestions() throws Exception {
        // The fixture must be running before SystemConf can persist a class or look one up.
        GatewayFixture.start();
        ClassDTO c = new ClassDTO();
        c.setName("Geometry-" + System.nanoTime());
        c.setVisible(true);
        c.setCreationDate(new Date());
        SystemConf.persistClass(c, false);
        // The ClassConf is looked up by the unique name set above.
        cc = SystemConf.getClassConf(c.getName());
        q1 = storedQuestion("Triangles", c);
        q2 = storedQuestion("Circles", c);
    }

    /**
     * Builds a minimal clickable-image question, 200 by 100, with one square region that is also
     * the answer. It saves the question with no grouping and returns the id of the record that
     * saveToDB gives back.
     */
    private static long storedQuestion(String name, ClassDTO author) throws Exception {
        Question q = Question.getQuestion(Question.MODE_CLICKABLE_IMAGE);
        q.init(new String[] { "name" }, name);
        q.init(new String[] { "question" }, "Click the " + name.toLowerCase());
        q.init(new String[] { "imageURL" }, "http://images.example/shapes.png");
        q.init(new String[] { "width" }, "200");
        q.init(new String[] { "height" }, "100");
        q.init(new String[] { "region", "1" }, "0,0,50,50");
        q.init(new String[] { "answer" }, "1");
        return Question.saveToDB(-1L, new Fields(q), new ImportBean(ImportBean.GROUPING.NO_GROUP, author)).getId();
    }

    /**
     * A proctored test with two groups: q1 alone with an annotation below it, then "Pick one" of
     * q1 and q2.
     */
    private static Assignment sample() {
        Assignment a = Assignment.getAssignment(cc.getClassDTO(), cc.getClassDTO());
        a.setName("Quiz " + System.nanoTime());
        a.setMode(Assignment.Mode.PROCTORED);
        a.setTimeLimit(45);
        a.setPassingScore(60);
        a.setVisible(false);
        a.setReworkable(true);
        a.getFeedbackPolicy().setAnswerPolicy(2);
        a.setWeighting(3.0);
        // The first group starts with an empty name. After a database load it comes back as
        // "Triangles", as the first test checks.
        QuestionGroup first = new QuestionGroup("", 1, 2);
        QuestionRef annotated = new QuestionRef(q1);
        annotated.setAnnotation("Use a ruler", QuestionRef.PUT_ANNOTATION_BELOW);
        first.add(annotated);
        QuestionGroup second = new QuestionGroup("Pick one", 1, 5);
        second.add(new QuestionRef(q1));
        second.add(new QuestionRef(q2));
        a.getContent().addQuestionGroup(first);
        a.getContent().addQuestionGroup(second);
        return a;
    }

    /**
     * Compares scalar settings only. size() counts groups, which is also the loop bound over
     * getQuestionGroup, and the contents of each group are checked by assertSameGroup.
     */
    private static void assertSameSettings(Assignment expected, Assignment actual) {
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getMode(), actual.getMode());
        assertEquals(expected.getTimeLimit(), actual.getTimeLimit());
        assertEquals(expected.getPassingScore(), actual.getPassingScore());
        assertEquals(expected.isVisible(), actual.isVisible());
        assertEquals(expected.isReworkable(), actual.isReworkable());
        assertEquals(expected.getFeedbackPolicy().getAnswerPolicy(), actual.getFeedbackPolicy().getAnswerPolicy());
        // A delta of zero means the weighting must come back as exactly 3.0.
        assertEquals(expected.getWeighting(), actual.getWeighting(), 0);
        assertEquals(expected.size(), actual.size());
    }

    /**
     * Questions are matched by position, so the order inside a group must survive storage.
     */
    private static void assertSameGroup(QuestionGroup expected, QuestionGroup actual) {
        assertEquals(expected.getSelect(), actual.getSelect());
        assertEquals(expected.getWeighting(), actual.getWeighting());
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).getQuestionNumber(), actual.get(i).getQuestionNumber());
            assertEquals(expected.get(i).getAnnotation(), actual.get(i).getAnnotation());
            assertEquals(expected.get(i).getAnnotationPosition(), actual.get(i).getAnnotationPosition());
        }
    }

    @Test
    public void survivesASaveAndLoadThroughTheDatabase() throws Exception {
        Assignment a = sample();
        // unloadContent drops the class's copy in memory, so the lookup by name below has to read
        // the assignment from the store.
        cc.addAssignment(a, false);
        cc.unloadContent();

        Assignment loaded = cc.getAssignmentByName(a.getName());

        assertNotNull(loaded);
        // assertNotSame shows that the lookup did not simply hand back the sample object that was
        // added.
        assertNotSame(a, loaded);
        assertEquals(a.getContentId(), loaded.getContentId());
        assertSameSettings(a, loaded);
        assertSameGroup(a.getQuestionGroup(0), loaded.getQuestionGroup(0));
        assertSameGroup(a.getQuestionGroup(1), loaded.getQuestionGroup(1));
        // a group of one question is stored under the question's name
        assertEquals("Triangles", loaded.getQuestionGroup(0).getName());
        assertEquals("Pick one", loaded.getQuestionGroup(1).getName());
    }

    @Test
    public void survivesTheModulePropertiesFormat() throws Exception {
        Assignment a = sample();
        cc.addAssignment(a, false);
        // The module is used only to create inner QuestionMapEntry objects; its other two
        // arguments are null.
        CreateModule module = new CreateModule(cc, null, null);
        Map<Long, CreateModule.QuestionMapEntry> written = new HashMap<Long, CreateModule.QuestionMapEntry>();
        // q1 and q2 are entered under the bank name Shapes with second arguments 0 and 1. These
        // match the installed bank below, which lists q1 in its first topic and q2 in its second.
        written.put(q1, module.new QuestionMapEntry("Shapes", 0, 0));
        written.put(q2, module.new QuestionMapEntry("Shapes", 1, 0));
        // The reverse table for loadFrom goes from bank name to topics to question ids. With it,
        // the references that saveTo writes can be turned back into the same ids.
        Map<String, ManageModules.BankDef> installed = new HashMap<String, ManageModules.BankDef>();
        installed.put("Shapes", new ManageModules.BankDef(Arrays.asList(
            new ManageModules.TopicDef(Arrays.asList(q1)), new ManageModules.TopicDef(Arrays.asList(q2)))));

        Properties p = new Properties();
        // saveTo writes through the written map, so every question the sample uses must have an
        // entry there.
        a.saveTo(p, written);
        Assignment read = Assignment.loadFrom(cc.getClassDTO(), null, p, installed);

        assertSameSettings(a, read);
        assertEquals(a.getContentId(), read.getContentId());
        for (int i = 0; i < a.size(); i++) {
            assertSameGroup(a.getQuestionGroup(i), read.getQuestionGroup(i));
            // Group names must also come back equal; the database test checks them against fixed
            // values instead.
            assertEquals(a.getQuestionGroup(i).getName(), read.getQuestionGroup(i).getName());
        }
    }
}
