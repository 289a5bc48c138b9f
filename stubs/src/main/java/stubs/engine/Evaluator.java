/*
 * Reads statements one at a time from the input and keeps a session whose state lives on between
 * run calls: the variables, the plot driver, the plot output file, the plot options and the quit
 * flag. run skips space, has a new Parser read one statement and its terminator, then has execute
 * carry it out. If the input ends inside a statement, an Incomplete is thrown; run turns it into a
 * syntax error when the input is complete, and otherwise returns the unread text so the caller can
 * run it again with more input. execute handles quit, restart and assignment, and hands everything
 * else to eval. eval walks the tree with exact Rational arithmetic and passes calls to call, which
 * knows only printf, plotsetup, interface, kernelopts and plot. plot samples the expression
 * through a local map that is looked up before the variables, and hands the samples to
 * PlotRenderer.
 */
package stubs.engine;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the outside math engine (Maple), which cannot be had here: one engine session.
 * It reads the engine's input language as far as the project's callers use it and computes
 * exactly with rational numbers.
 * <ul>
 * <li>Statements end in <code>;</code> (the result is printed on a line of its own) or
 * <code>:</code> (nothing is printed); empty statements are allowed.</li>
 * <li>Expressions: integers, decimals (kept exact, printed as floats), <code>+ - * / ^</code> and
 * parentheses; <code>a^b^c</code> is refused as the engine refuses it. Names assigned with
 * <code>name := expr</code>; strings in double quotes.</li>
 * <li><code>printf(format, args)</code> with %a %d %s %q %f %%; <code>plotsetup(driver,
 * plotoutput="file", plotoptions="width=..,height=..")</code>;
 * <code>plot(expr, x=a..b)</code> draws a gif, png, jpeg or bmp image into the plot output file
 * (or, with no file set, hands it to {@link Output#image}); <code>interface(...)</code> (only its
 * plotoptions are kept), <code>kernelopts(...)</code>, <code>restart</code>, and <code>quit</code>,
 * <code>done</code> or <code>stop</code>, which end the session.</li>
 * <li>An error while computing gives a line "Error, ..." and the next statement runs; a syntax
 * error gives "on line 1, syntax error, ..." and the rest of the input is skipped.</li>
 * </ul>
 * Use {@link #evaluate(String)} for a plain request and {@link #run(String, boolean, Output)} to
 * see every printed line and error as it comes.
 */
public class Evaluator {

    /**
     * Receives what the statements of a run print.
     */
    public interface Output {
        /** text printed, line ends included */
        void text(String text);

        /** a plot drawn while no plot output file was set, encoded in the given format */
        void image(byte[] data, String format);

        /** an error; throw it to end the run, return to go on with the next statement */
        void error(EngineException e) throws EngineException;
    }

    private final Map<String, Object> variables = new HashMap<String, Object>();
    private String plotDriver = null;
    private String plotOutput = null;
    private String plotOptions = "";
    private boolean quit = false;

    /**
     * Runs the statements of the input and returns what they print, without the last line end.
     * A last statement without terminator counts as ending in ';'.
     *
     * @throws EngineException the first error, syntax or computation
     */
    public String evaluate(String input) throws EngineException {
        final StringBuilder sb = new StringBuilder();
        run(input, true, new Output() {
            public void text(String text) {
                sb.append(text);
            }

            public void image(byte[] data, String format) {
            }

            public void error(EngineException e) throws EngineException {
                throw e;
            }
        });
        int n = sb.length();
        if (n > 0 && sb.charAt(n - 1) == '\n') {
            sb.setLength(n - 1);
        }
        return sb.toString();
    }

    /**
     * Runs the complete statements of the input in order.
     *
     * @param complete whether the input is all there is: a last statement without terminator
     *                 then counts as ending in ';'. Otherwise it is left unrun.
     * @return the text of the unfinished last statement, to be run with the input that follows
     *         ("" if none)
     */
    public String run(String input, boolean complete, Output out) throws EngineException {
        Lexer lexer = new Lexer(input);
        while (!quit) {
            int start = lexer.skipSpace();
            if (start >= input.length()) {
                return "";
            }
            Node statement;
            String terminator;
            try {
                Parser parser = new Parser(lexer, complete);
                statement = parser.statement();
                terminator = parser.terminator();
            } catch (Incomplete e) {
                if (complete) {
                    out.error(syntax("unexpected end of statement"));
                    return "";
                }
                return input.substring(start);
            } catch (EngineException e) {
                out.error(e);
                return "";
            }
            if (statement == null) {
                continue;
            }
            try {
                Object value = execute(statement, out);
                if (terminator.equals(";") && value != null) {
                    out.text(print(value) + "\n");
                }
            } catch (EngineException e) {
                out.error(e);
            }
        }
        return "";
    }

    /**
     * @return true once quit, done or stop ran
     */
    public boolean isQuit() {
        return quit;
    }

    // ---------------------------------------------------------------- statements

    private Object execute(Node n, Output out) throws EngineException {
        if (n instanceof Name) {
            String name = ((Name) n).name;
            if (name.equals("quit") || name.equals("done") || name.equals("stop")) {
                quit = true;
                return null;
            }
            if (name.equals("restart")) {
                variables.clear();
                plotDriver = null;
                plotOutput = null;
                plotOptions = "";
                return null;
            }
        }
        if (n instanceof Assign) {
            Assign a = (Assign) n;
            Object value = eval(a.value, null, out);
            // Removing the name makes any later use of it fail in the name lookup in eval; only
            // the literal NULL yields no value there. Maple instead keeps NULL as the assigned
            // value, and the name then evaluates to nothing.
            if (value == null) {
                variables.remove(a.name);
            } else {
                variables.put(a.name, value);
            }
            return new Relation(":=", a.name, value);
        }
        return eval(n, null, out);
    }

    private Object eval(Node n, Map<String, Object> local, Output out) throws EngineException {
        if (n instanceof Num) {
            return ((Num) n).value;
        }
        if (n instanceof Str) {
            return ((Str) n).text;
        }
        if (n instanceof Name) {
            String name = ((Name) n).name;
            if (local != null && local.containsKey(name)) {
                return local.get(name);
            }
            if (variables.containsKey(name)) {
                return variables.get(name);
            }
            if (name.equals("NULL")) {
                return null;
            }
            // An unassigned name is an error here, whereas Maple returns the name itself as a
            // symbol. So x+1 typed outside a plot fails instead of giving a symbolic sum.
            throw new EngineException("Error, (in stand-in) " + name
                    + " has no value; the stand-in engine computes with numbers only", false);
        }
        if (n instanceof Neg) {
            return number(eval(((Neg) n).operand, local, out)).negate();
        }
        if (n instanceof Binary) {
            Binary b = (Binary) n;
            Rational l = number(eval(b.left, local, out));
            Rational r = number(eval(b.right, local, out));
            switch (b.op) {
                case '+': return l.add(r);
                case '-': return l.subtract(r);
                case '*': return l.multiply(r);
                case '/': return l.divide(r);
                default: return l.pow(r);
            }
        }
        if (n instanceof Range) {
            Range r = (Range) n;
            return new Relation("..", eval(r.low, local, out), eval(r.high, local, out));
        }
        if (n instanceof Rel) {
            Rel r = (Rel) n;
            return new Relation(r.op, eval(r.left, local, out), eval(r.right, local, out));
        }
        return call((Call) n, local, out);
    }

    private static Rational number(Object value) throws EngineException {
        if (value instanceof Rational) {
            return (Rational) value;
        }
        throw new EngineException("Error, (in stand-in) arithmetic needs numbers, got "
                + (value == null ? "NULL" : print(value)), false);
    }

    private Object call(Call c, Map<String, Object> local, Output out) throws EngineException {
        if (c.name.equals("printf")) {
            if (c.args.isEmpty()) {
                throw new EngineException("Error, (in printf) format string expected", false);
            }
            List<Object> values = new ArrayList<Object>();
            for (Node arg : c.args) {
                values.add(eval(arg, local, out));
            }
            out.text(printf(values));
            return null;
        }
        if (c.name.equals("plotsetup")) {
            String driver = null;
            String output = null;
            String options = "";
            for (Node arg : c.args) {
                if (arg instanceof Rel && ((Rel) arg).left instanceof Name) {
                    String key = ((Name) ((Rel) arg).left).name;
                    String value = text(((Rel) arg).right, local, out);
                    if (key.equals("plotoutput")) {
                        output = value;
                    } else if (key.equals("plotoptions")) {
                        options = value;
                    }
                } else {
                    driver = text(arg, local, out);
                }
            }
            if (driver == null || driver.equals("default") || driver.equals("inline")
                    || driver.equals("char") || driver.equals("terminal")) {
                plotDriver = null;
                plotOutput = null;
            } else {
                plotDriver = driver;
                plotOutput = output;
            }
            plotOptions = options;
            return null;
        }
        // Only a plotoptions argument takes effect, and the call gives no value. Every other
        // option is ignored, plotoutput and plotdevice included. Maple applies these options and
        // returns the previous setting.
        if (c.name.equals("interface") || c.name.equals("kernelopts")) {
            for (Node arg : c.args) {
                if (arg instanceof Rel && ((Rel) arg).left instanceof Name
                        && ((Name) ((Rel) arg).left).name.equals("plotoptions")) {
                    plotOptions = text(((Rel) arg).right, local, out);
                }
            }
            return null;
        }
        if (c.name.equals("plot")) {
            plot(c, out);
            return null;
        }
        // Maple returns a call to a function it does not know unevaluated, as in f(2), rather than
        // raising an error. Built-ins such as sin or sqrt also end up here, so a plot of them gets
        // only NaN samples, because plot catches the error for each point.
        throw new EngineException("Error, (in stand-in) the stand-in engine does not know the function " + c.name, false);
    }

    /** a string or a name argument */
    private String text(Node n, Map<String, Object> local, Output out) throws EngineException {
        if (n instanceof Name && !variables.containsKey(((Name) n).name)) {
            return ((Name) n).name;
        }
        Object v = eval(n, local, out);
        return (v instanceof String) ? (String) v : print(v);
    }

    private static String printf(List<Object> values) throws EngineException {
        if (!(values.get(0) instanceof String)) {
            throw new EngineException("Error, (in printf) format string expected", false);
        }
        String format = (String) values.get(0);
        StringBuilder sb = new StringBuilder();
        int next = 1;
        for (int i = 0; i < format.length(); i++) {
            char ch = format.charAt(i);
            if (ch != '%' || i + 1 >= format.length()) {
                sb.append(ch);
                continue;
            }
            int j = i + 1;
            while (j < format.length() && "-+ #0123456789.".indexOf(format.charAt(j)) >= 0) {
                j++;
            }
            if (j >= format.length()) {
                sb.append(format.substring(i));
                break;
            }
            char conv = format.charAt(j);
            String flags = format.substring(i + 1, j);
            i = j;
            if (conv == '%') {
                sb.append('%');
                continue;
            }
            if (next >= values.size()) {
                throw new EngineException("Error, (in printf) number of arguments does not match the format", false);
            }
            Object v = values.get(next++);
            switch (conv) {
                case 'd':
                    Rational r = number(v);
                    if (!r.isInteger()) {
                        throw new EngineException("Error, (in printf) integer expected for integer format", false);
                    }
                    sb.append(String.format("%" + flags + "d", r.num));
                    break;
                case 'f':
                case 'e':
                case 'g':
                    sb.append(String.format("%" + flags + conv, number(v).toDouble()));
                    break;
                case 's':
                    sb.append((v instanceof String) ? (String) v : print(v));
                    break;
                default:
                    sb.append(print(v));
            }
        }
        return sb.toString();
    }

    private void plot(Call c, Output out) throws EngineException {
        if (c.args.isEmpty()) {
            throw new EngineException("Error, (in plot) expecting an expression to plot", false);
        }
        Node expr = c.args.get(0);
        String var = null;
        Rational low = Rational.of(-10);
        Rational high = Rational.of(10);
        if (c.args.size() > 1) {
            Node spec = c.args.get(1);
            if (spec instanceof Rel && ((Rel) spec).op.equals("=") && ((Rel) spec).left instanceof Name) {
                var = ((Name) ((Rel) spec).left).name;
                spec = ((Rel) spec).right;
            }
            if (spec instanceof Range) {
                low = number(eval(((Range) spec).low, null, out));
                high = number(eval(((Range) spec).high, null, out));
            }
        }
        if (var == null) {
            Set<String> free = new LinkedHashSet<String>();
            freeNames(expr, free);
            if (free.size() > 1) {
                throw new EngineException("Error, (in plot) expected a function of one variable, got " + free, false);
            }
            var = free.isEmpty() ? "x" : free.iterator().next();
        }
        if (low.subtract(high).num.signum() >= 0) {
            throw new EngineException("Error, (in plot) the range must go from a smaller to a larger number", false);
        }
        String driver = (plotDriver == null) ? "gif" : plotDriver;
        String format = PlotRenderer.format(driver);
        if (format == null) {
            throw new EngineException("Error, (in plot) the stand-in engine cannot draw for the plot driver " + driver, false);
        }
        int width = PlotRenderer.option(plotOptions, "width", PlotRenderer.DEFAULT_WIDTH);
        int height = PlotRenderer.option(plotOptions, "height", PlotRenderer.DEFAULT_HEIGHT);
        int samples = Math.min(width, 200);
        double[] ys = new double[samples + 1];
        Map<String, Object> local = new HashMap<String, Object>();
        Rational step = high.subtract(low).divide(Rational.of(samples));
        for (int i = 0; i <= samples; i++) {
            local.put(var, low.add(step.multiply(Rational.of(i))));
            try {
                ys[i] = number(eval(expr, local, out)).toDouble();
            } catch (EngineException e) {
                ys[i] = Double.NaN;
            }
        }
        byte[] image;
        try {
            image = PlotRenderer.render(ys, width, height, format);
            if (plotOutput == null) {
                out.image(image, format);
                return;
            }
            OutputStream file = new FileOutputStream(plotOutput);
            try {
                file.write(image);
            } finally {
                file.close();
            }
        } catch (IOException e) {
            throw new EngineException("Error, (in plot) " + e.getMessage(), false);
        }
    }

    private void freeNames(Node n, Set<String> names) {
        if (n instanceof Name && !variables.containsKey(((Name) n).name)) {
            names.add(((Name) n).name);
        } else if (n instanceof Neg) {
            freeNames(((Neg) n).operand, names);
        } else if (n instanceof Binary) {
            freeNames(((Binary) n).left, names);
            freeNames(((Binary) n).right, names);
        }
    }

    private static String print(Object value) {
        if (value instanceof String) {
            return "\"" + value + "\"";
        }
        if (value instanceof Relation) {
            Relation r = (Relation) value;
            String sep = r.op.equals("..") ? " .. " : " " + r.op + " ";
            Object left = r.left;
            return ((left instanceof String && r.op.equals(":=")) ? (String) left : print(left)) + sep + print(r.right);
        }
        return (value == null) ? "" : value.toString();
    }

    static EngineException syntax(String message) {
        return new EngineException("on line 1, syntax error, " + message + ":", true);
    }

    /** a range, an equation or inequation, or an assignment (printed as name := value) */
    private static final class Relation {
        final String op;
        final Object left;
        final Object right;

        Relation(String op, Object left, Object right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }
    }

    // ---------------------------------------------------------------- syntax tree

    private abstract static class Node {
    }

    private static final class Num extends Node {
        final Rational value;

        Num(Rational value) {
            this.value = value;
        }
    }

    private static final class Str extends Node {
        final String text;

        Str(String text) {
            this.text = text;
        }
    }

    private static final class Name extends Node {
        final String name;

        Name(String name) {
            this.name = name;
        }
    }

    private static final class Neg extends Node {
        final Node operand;

        Neg(Node operand) {
            this.operand = operand;
        }
    }

    private static final class Binary extends Node {
        final char op;
        final Node left;
        final Node right;

        Binary(char op, Node left, Node right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }
    }

    private static final class Range extends Node {
        final Node low;
        final Node high;

        Range(Node low, Node high) {
            this.low = low;
            this.high = high;
        }
    }

    private static final class Rel extends Node {
        final String op;
        final Node left;
        final Node right;

        Rel(String op, Node left, Node right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }
    }

    private static final class Call extends Node {
        final String name;
        final List<Node> args;

        Call(String name, List<Node> args) {
            this.name = name;
            this.args = args;
        }
    }

    private static final class Assign extends Node {
        final String name;
        final Node value;

        Assign(String name, Node value) {
            this.name = name;
            this.value = value;
        }
    }

    // ---------------------------------------------------------------- reading

    /** thrown when the input ends inside a statement */
    private static final class Incomplete extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    private static final int END = 0;
    private static final int NUM = 1;
    private static final int NAME = 2;
    private static final int STR = 3;
    private static final int OP = 4;

    private static final class Token {
        final int type;
        final String text;

        Token(int type, String text) {
            this.type = type;
            this.text = text;
        }

        boolean is(String op) {
            return type == OP && text.equals(op);
        }
    }

    private static final class Lexer {
        private final String s;
        private int pos = 0;
        private Token peeked = null;

        Lexer(String s) {
            this.s = s;
        }

        /** skips blanks and comments; returns where the next token starts */
        int skipSpace() {
            if (peeked != null) {
                throw new IllegalStateException();
            }
            while (pos < s.length()) {
                char ch = s.charAt(pos);
                if (ch == '#') {
                    while (pos < s.length() && s.charAt(pos) != '\n') {
                        pos++;
                    }
                } else if (Character.isWhitespace(ch)) {
                    pos++;
                } else {
                    break;
                }
            }
            return pos;
        }

        Token peek() throws EngineException {
            if (peeked == null) {
                peeked = read();
            }
            return peeked;
        }

        Token next() throws EngineException {
            Token t = peek();
            peeked = null;
            return t;
        }

        private Token read() throws EngineException {
            skipSpace();
            if (pos >= s.length()) {
                return new Token(END, "");
            }
            char ch = s.charAt(pos);
            int start = pos;
            if (Character.isDigit(ch) || (ch == '.' && pos + 1 < s.length() && Character.isDigit(s.charAt(pos + 1)))) {
                while (pos < s.length() && Character.isDigit(s.charAt(pos))) {
                    pos++;
                }
                if (pos < s.length() && s.charAt(pos) == '.' && !(pos + 1 < s.length() && s.charAt(pos + 1) == '.')) {
                    pos++;
                    while (pos < s.length() && Character.isDigit(s.charAt(pos))) {
                        pos++;
                    }
                }
                return new Token(NUM, s.substring(start, pos));
            }
            if (Character.isLetter(ch) || ch == '_') {
                while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_')) {
                    pos++;
                }
                return new Token(NAME, s.substring(start, pos));
            }
            if (ch == '"' || ch == '`') {
                StringBuilder sb = new StringBuilder();
                pos++;
                while (true) {
                    if (pos >= s.length()) {
                        throw new Incomplete();
                    }
                    char c = s.charAt(pos++);
                    if (c == ch) {
                        break;
                    }
                    if (c == '\\' && ch == '"') {
                        if (pos >= s.length()) {
                            throw new Incomplete();
                        }
                        char e = s.charAt(pos++);
                        sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
                    } else {
                        sb.append(c);
                    }
                }
                return new Token(ch == '"' ? STR : NAME, sb.toString());
            }
            // Only these operators are read. Lists, sets, indexing, factorial and -> end in the
            // syntax error below, although Maple accepts them. Longer operators come before their
            // one-character prefixes, so := is not read as : followed by =.
            String[] ops = {":=", "..", "<=", ">=", "<>", "**", "+", "-", "*", "/", "^", "(", ")", ",", "=", "<", ">", ";", ":"};
            for (String op : ops) {
                if (s.startsWith(op, pos)) {
                    pos += op.length();
                    return new Token(OP, op.equals("**") ? "^" : op);
                }
            }
            pos++;
            throw syntax("`" + ch + "` unexpected");
        }
    }

    private static final class Parser {
        private final Lexer lexer;
        private final boolean complete;

        Parser(Lexer lexer, boolean complete) {
            this.lexer = lexer;
            this.complete = complete;
        }

        /** @return the statement, or null for an empty one */
        Node statement() throws EngineException {
            Token t = lexer.peek();
            if (t.is(";") || t.is(":")) {
                return null;
            }
            Node n = expression();
            if (lexer.peek().is(":=")) {
                lexer.next();
                if (!(n instanceof Name)) {
                    throw syntax("`:=` unexpected");
                }
                n = new Assign(((Name) n).name, expression());
            }
            return n;
        }

        String terminator() throws EngineException {
            Token t = lexer.next();
            if (t.is(";") || t.is(":")) {
                return t.text;
            }
            if (t.type == END) {
                if (complete) {
                    return ";";
                }
                throw new Incomplete();
            }
            throw syntax("missing operator or `;`");
        }

        private Token need() throws EngineException {
            Token t = lexer.next();
            if (t.type == END) {
                throw new Incomplete();
            }
            return t;
        }

        private Node expression() throws EngineException {
            Node left = range();
            Token t = lexer.peek();
            if (t.is("=") || t.is("<") || t.is(">") || t.is("<=") || t.is(">=") || t.is("<>")) {
                lexer.next();
                return new Rel(t.text, left, range());
            }
            return left;
        }

        private Node range() throws EngineException {
            Node left = sum();
            if (lexer.peek().is("..")) {
                lexer.next();
                return new Range(left, sum());
            }
            return left;
        }

        private Node sum() throws EngineException {
            Node left = term();
            while (lexer.peek().is("+") || lexer.peek().is("-")) {
                char op = lexer.next().text.charAt(0);
                left = new Binary(op, left, term());
            }
            return left;
        }

        private Node term() throws EngineException {
            Node left = signed();
            while (lexer.peek().is("*") || lexer.peek().is("/")) {
                char op = lexer.next().text.charAt(0);
                left = new Binary(op, left, signed());
            }
            return left;
        }

        private Node signed() throws EngineException {
            if (lexer.peek().is("-")) {
                lexer.next();
                return new Neg(signed());
            }
            if (lexer.peek().is("+")) {
                lexer.next();
                return signed();
            }
            return power();
        }

        private Node power() throws EngineException {
            Node base = primary();
            if (lexer.peek().is("^")) {
                lexer.next();
                Node exponent = exponent();
                if (lexer.peek().is("^")) {
                    throw syntax("ambiguous use of `^`, please use parentheses");
                }
                return new Binary('^', base, exponent);
            }
            return base;
        }

        private Node exponent() throws EngineException {
            if (lexer.peek().is("-")) {
                lexer.next();
                return new Neg(exponent());
            }
            if (lexer.peek().is("+")) {
                lexer.next();
                return exponent();
            }
            return primary();
        }

        private Node primary() throws EngineException {
            Token t = need();
            switch (t.type) {
                case NUM:
                    return new Num(Rational.parse(t.text));
                case STR:
                    return new Str(t.text);
                case NAME:
                    if (lexer.peek().is("(")) {
                        lexer.next();
                        List<Node> args = new ArrayList<Node>();
                        if (!lexer.peek().is(")")) {
                            args.add(expression());
                            while (lexer.peek().is(",")) {
                                lexer.next();
                                args.add(expression());
                            }
                        }
                        expect(")");
                        return new Call(t.text, args);
                    }
                    return new Name(t.text);
                default:
                    if (t.is("(")) {
                        Node n = expression();
                        expect(")");
                        return n;
                    }
                    throw syntax("`" + t.text + "` unexpected");
            }
        }

        private void expect(String op) throws EngineException {
            Token t = need();
            if (!t.is(op)) {
                throw syntax("`" + t.text + "` unexpected");
            }
        }
    }
}
