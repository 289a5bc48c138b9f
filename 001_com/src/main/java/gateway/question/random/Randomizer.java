package gateway.question.random;

import com.tallezo.server.router.MapleCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the algorithm of a question and puts the values of its variables into texts.
 * <p>
 * An algorithm is a list of statements "$name=expression;". An expression is a number,
 * range(low,high) or range(low,high,step) for a random value from low to high in steps (default
 * 1), rint(n) for a random integer from 0 to n-1, maple("command") for the math engine's answer,
 * or any other expression, which the math engine evaluates once the variables set before it are
 * put in.
 */
public class Randomizer {

    /** Mode of randomize: put the values into the text as they are. */
    public static final int TEXT = 0;

    /** Mode of randomize: the result must be a number; anything else is evaluated by the engine. */
    public static final int NUMERIC = 1;

    private static final Random RANDOM = new Random();

    private static final Pattern ASSIGNMENT = Pattern.compile("\\s*\\$([A-Za-z_][A-Za-z0-9_]*)\\s*=(.*)", Pattern.DOTALL);
    private static final Pattern CALL = Pattern.compile("\\s*(range|rint|maple)\\s*\\((.*)\\)\\s*", Pattern.DOTALL);
    private static final Pattern NUMBER = Pattern.compile("\\s*-?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?\\s*");

    /**
     * Puts the values of vars in place of "$name" in text. Longer names are replaced first, so $ab
     * is not taken for $a followed by "b". A "$name" that vars does not hold stays as it is. In
     * NUMERIC mode the result is a number: one that is not yet a number is evaluated by the math
     * engine.
     *
     * @throws RandomizationException if a NUMERIC result cannot be made a number
     */
    public static String randomize(String text, RandomizationVariables vars, int mode) throws RandomizationException {
        if (text == null) {
            return null;
        }
        String result = text;
        if (vars != null && !vars.isEmpty()) {
            List<String> names = new ArrayList<String>();
            for (Iterator<String> it = vars.names(); it.hasNext();) {
                names.add(it.next());
            }
            String[] sorted = names.toArray(new String[names.size()]);
            Arrays.sort(sorted, new Comparator<String>() {
                public int compare(String a, String b) {
                    return b.length() - a.length();
                }
            });
            for (int i = 0; i < sorted.length; i++) {
                result = result.replace("$" + sorted[i], vars.get(sorted[i]));
            }
        }
        if (mode == NUMERIC && !NUMBER.matcher(result).matches()) {
            result = evaluate(result);
            if (!NUMBER.matcher(result).matches()) {
                throw new RandomizationException("Not a number: " + text + " = " + result);
            }
        }
        return result.trim();
    }

    /**
     * Runs an algorithm and returns the values it gave its variables. A null or blank algorithm
     * gives no variables.
     *
     * @throws RandomizationException for a statement that is not "$name=expression" or an
     *         expression that cannot be evaluated
     */
    public static RandomizationVariables run(String algorithm) throws RandomizationException {
        RandomizationVariables vars = new RandomizationVariables();
        if (algorithm == null) {
            return vars;
        }
        for (String statement : split(algorithm)) {
            if (statement.trim().length() == 0) {
                continue;
            }
            Matcher m = ASSIGNMENT.matcher(statement);
            if (!m.matches()) {
                throw new RandomizationException("Not an assignment: " + statement.trim());
            }
            vars.set(m.group(1), value(m.group(2), vars));
        }
        return vars;
    }

    /**
     * Splits at the semicolons that are outside quotes and brackets.
     */
    private static List<String> split(String algorithm) {
        List<String> statements = new ArrayList<String>();
        StringBuffer current = new StringBuffer();
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < algorithm.length(); i++) {
            char c = algorithm.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == '(' || c == '[' || c == '{')) {
                depth++;
            } else if (!quoted && (c == ')' || c == ']' || c == '}')) {
                depth--;
            } else if (!quoted && depth == 0 && c == ';') {
                statements.add(current.toString());
                current = new StringBuffer();
                continue;
            }
            current.append(c);
        }
        statements.add(current.toString());
        return statements;
    }

    private static String value(String expression, RandomizationVariables vars) throws RandomizationException {
        String expr = randomize(expression, vars, TEXT).trim();
        if (NUMBER.matcher(expr).matches()) {
            return expr;
        }
        Matcher m = CALL.matcher(expr);
        if (m.matches()) {
            String name = m.group(1);
            String args = m.group(2).trim();
            if (name.equals("maple")) {
                if (args.length() >= 2 && args.startsWith("\"") && args.endsWith("\"")) {
                    args = args.substring(1, args.length() - 1);
                }
                return evaluate(args);
            }
            String[] parts = args.split(",");
            try {
                if (name.equals("rint") && parts.length == 1) {
                    int n = (int) Double.parseDouble(number(parts[0]));
                    if (n <= 0) {
                        throw new RandomizationException("rint needs a positive bound: " + expr);
                    }
                    return String.valueOf(RANDOM.nextInt(n));
                }
                if (name.equals("range") && (parts.length == 2 || parts.length == 3)) {
                    return range(number(parts[0]), number(parts[1]), parts.length == 3 ? number(parts[2]) : "1", expr);
                }
            } catch (NumberFormatException e) {
                throw new RandomizationException("Not a number in " + expr, e);
            }
            throw new RandomizationException("Wrong arguments: " + expr);
        }
        return evaluate(expr);
    }

    /**
     * A number, or else what the engine makes of the expression.
     */
    private static String number(String s) throws RandomizationException {
        s = s.trim();
        return NUMBER.matcher(s).matches() ? s : evaluate("evalf(" + s + ")");
    }

    /**
     * A random value low, low+step, ... up to high. Integers stay integers; otherwise the value
     * keeps as many decimals as the step.
     */
    private static String range(String low, String high, String step, String expr) throws RandomizationException {
        double lo = Double.parseDouble(low);
        double hi = Double.parseDouble(high);
        double st = Double.parseDouble(step);
        if (st <= 0 || hi < lo) {
            throw new RandomizationException("Empty range: " + expr);
        }
        long count = (long) Math.floor((hi - lo) / st + 1e-9) + 1;
        double v = lo + st * (long) (RANDOM.nextDouble() * count);
        boolean integral = low.indexOf('.') < 0 && step.indexOf('.') < 0;
        if (integral) {
            return String.valueOf((long) Math.round(v));
        }
        int decimals = Math.max(decimals(low), decimals(step));
        return new java.math.BigDecimal(v).setScale(decimals, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    private static int decimals(String s) {
        int dot = s.indexOf('.');
        return dot < 0 ? 0 : s.trim().length() - dot - 1;
    }

    private static String evaluate(String command) throws RandomizationException {
        try {
            return new MapleCall().execute(command).trim();
        } catch (Exception e) {
            throw new RandomizationException("Cannot evaluate " + command + ": " + e.getMessage(), e);
        }
    }
}
