package stubs.engine;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Stand-in for the outside math engine (Maple), which cannot be had here: the engine program the
 * router pool (com.tallezo.server.router.MapleServer) starts, as
 * <code>MAPLE_PATH -q -e 0 -T cpulimit</code>, through the launcher <code>stubs/bin/maple</code>.
 * <p>
 * It reads request lines on stdin and runs their statements with an {@link Evaluator}: the
 * results of statements ending in ';' are printed one to a line on stdout, printf text as it is,
 * an engine error as a line "Error, ...", a syntax error as a line
 * "on line 1, syntax error, ..." after which the rest of that request line is skipped. A
 * statement not finished at the end of a line goes on with the next line. Output is flushed
 * after every line read. quit, done or stop, or the end of stdin, ends the program. The options
 * -q, -e and -T are accepted and ignored (no time limit is enforced).
 */
public class LineEngine {

    public static void main(String[] args) throws IOException {
        final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), false);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Evaluator evaluator = new Evaluator();
        Evaluator.Output output = new Evaluator.Output() {
            public void text(String text) {
                out.print(text);
            }

            public void image(byte[] data, String format) {
                // with no plot output file there is no terminal to draw on
            }

            public void error(EngineException e) {
                out.println(e.getMessage());
            }
        };
        String pending = "";
        String line;
        while ((line = in.readLine()) != null) {
            try {
                pending = evaluator.run(pending + line + "\n", false, output);
            } catch (EngineException e) {
                // the output above prints errors instead of throwing them
                pending = "";
            }
            out.flush();
            if (evaluator.isQuit()) {
                break;
            }
        }
        out.flush();
        System.exit(0);
    }
}
