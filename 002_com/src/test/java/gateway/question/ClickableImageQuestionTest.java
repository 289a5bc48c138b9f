/*
 * Grades single clicks on a clickable-image question 200 by 100 that has a square given by two
 * corners and a triangle. The answer names a region by number, either directly or through an
 * algorithm variable. Each click is wrapped as a one-element stored response and graded against
 * the question's version.
 */
package gateway.question;

import static org.junit.Assert.assertEquals;

import com.tallezo.mapleta.gateway.GatewayFixture;

import gateway.response.StoredResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Grading a click on an image: full marks inside the region the answer names, none in another
 * region, outside every region or for a response that is no point.
 */
public class ClickableImageQuestionTest {

    @BeforeClass
    public static void startGateway() throws Exception {
        GatewayFixture.start();
    }

    /**
     * Region 1 is the rectangle given by two corners (0,0) and (50,50); region 2 a triangle.
     */
    private static Question question(String answer, String algorithm) throws Exception {
        Question q = Question.getQuestion(Question.MODE_CLICKABLE_IMAGE);
        q.init(new String[] { "imageURL" }, "http://images.example/shapes.png");
        q.init(new String[] { "width" }, "200");
        q.init(new String[] { "height" }, "100");
        q.init(new String[] { "region", "1" }, "0,0,50,50");
        // The triangle has corners (100,0), (200,0) and (150,100). At y=20 it spans x 110 to 190,
        // so 150,20 is inside. At y=90 it spans 145 to 155, so 110,90 is outside.
        q.init(new String[] { "region", "2" }, "100,0 200,0 150,100");
        q.init(new String[] { "answer" }, answer);
        if (algorithm != null) {
            q.init(new String[] { "algorithm" }, algorithm);
        }
        return q;
    }

    /**
     * The click string is the only part of the response, and null is passed as the response's
     * first argument.
     */
    private static double grade(Question q, Version v, String click) {
        return q.grade(new StoredResponse(null, new String[] { click }), v);
    }

    @Test
    public void gradesAClickInsideAndOutsideTheAnsweredRegion() throws Exception {
        Question q = question("2", null);
        Version v = q.getVersion();
        assertEquals(1.0, grade(q, v, "150,20"), 0);
        assertEquals(0.0, grade(q, v, "20,20"), 0);
        assertEquals(0.0, grade(q, v, "110,90"), 0);
        // Text that is not a point scores 0 instead of throwing, and so does a null response on
        // the next line.
        assertEquals(0.0, grade(q, v, "not a point"), 0);
        assertEquals(0.0, q.grade(null, v), 0);
    }

    @Test
    public void twoCornersMakeARectangle() throws Exception {
        Question q = question("1", null);
        Version v = q.getVersion();
        // Both 45,5 and 5,45 lie within 0 to 50 on each axis, whichever corner is given first. The
        // point 60,10 is past x=50.
        assertEquals(1.0, grade(q, v, "45,5"), 0);
        assertEquals(1.0, grade(q, v, "5,45"), 0);
        assertEquals(0.0, grade(q, v, "60,10"), 0);
    }

    @Test
    public void answerFromTheAlgorithmIsEvaluatedByTheEngine() throws Exception {
        // $r=3-1 gives 2, so the answer names the triangle. A click at 150,20 scores 1, and 20,20
        // inside the square scores 0.
        Question q = question("$r", "$r=3-1;");
        Version v = q.getVersion();
        assertEquals(1.0, grade(q, v, "150,20"), 0);
        assertEquals(0.0, grade(q, v, "20,20"), 0);
    }
}
