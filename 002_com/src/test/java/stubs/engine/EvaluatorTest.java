package stubs.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The stand-in engine's evaluator: exact arithmetic, statements, errors.
 */
public class EvaluatorTest {

    private static String eval(String input) throws EngineException {
        return new Evaluator().evaluate(input);
    }

    private static EngineException error(String input) {
        try {
            eval(input);
        } catch (EngineException e) {
            return e;
        }
        fail("no error for " + input);
        return null;
    }

    @Test
    public void computesExactly() throws Exception {
        assertEquals("5/6", eval("1/2+1/3"));
        assertEquals("-9", eval("-3^2;"));
        assertEquals("1/8", eval("2^(-3);"));
        assertEquals("2", eval("4^(1/2);"));
        assertEquals("1267650600228229401496703205376", eval("2^100;"));
        assertEquals("1.5", eval("0.5+1;"));
    }

    @Test
    public void printsOnlyStatementsEndingInSemicolon() throws Exception {
        assertEquals("3\n7", eval("a:=3: a; ;b:=a+4: b;"));
        assertEquals("x=2", eval("printf(\"x=%d\\n\", 2):"));
    }

    @Test
    public void reportsErrors() {
        EngineException e = error("1/0;");
        assertFalse(e.isSyntaxError());
        assertTrue(e.getMessage().startsWith("Error,"));
        e = error("2^3^2;");
        assertTrue(e.isSyntaxError());
        assertTrue(e.getMessage().indexOf(", syntax error,") >= 0);
        assertTrue(error("1+*2;").isSyntaxError());
    }

    @Test
    public void keepsAnUnfinishedStatementForTheNextLine() throws Exception {
        final StringBuilder out = new StringBuilder();
        Evaluator.Output output = new Evaluator.Output() {
            public void text(String text) {
                out.append(text);
            }

            public void image(byte[] data, String format) {
            }

            public void error(EngineException e) {
                out.append(e.getMessage()).append('\n');
            }
        };
        Evaluator evaluator = new Evaluator();
        String pending = evaluator.run("1/0; 1+\n", false, output);
        assertEquals("1+\n", pending);
        assertEquals("", evaluator.run(pending + "2; quit: 5;\n", false, output));
        assertEquals("Error, numeric exception: division by zero\n3\n", out.toString());
        assertTrue(evaluator.isQuit());
    }
}
