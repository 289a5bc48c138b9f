package com.tallezo.client.dag;

import java.math.BigDecimal;

/**
 * Makes Dags of Java values and reads Java values from Dags.
 */
public class DagUtil {

    public static Dag createStringDag(String s) {
        return new Dag(Dag.STRING, s);
    }

    public static Dag createNameDag(String name) {
        return new Dag(Dag.NAME, name);
    }

    public static Dag createIntDag(int i) {
        return createIntDag((long) i);
    }

    public static Dag createIntDag(long l) {
        if (l < 0) {
            // the magnitude as text, so that Long.MIN_VALUE works too
            return new Dag(Dag.INTNEG, Long.toString(l).substring(1));
        }
        return new Dag(Dag.INTPOS, Long.toString(l));
    }

    public static Dag createFloatDag(float f) {
        return createFloatDag(new BigDecimal(Float.toString(f)));
    }

    public static Dag createDoubleDag(double d) {
        return createFloatDag(new BigDecimal(Double.toString(d)));
    }

    private static Dag createFloatDag(BigDecimal value) {
        String mantissa = value.unscaledValue().toString();
        Dag m = mantissa.startsWith("-") ? new Dag(Dag.INTNEG, mantissa.substring(1)) : new Dag(Dag.INTPOS, mantissa);
        return new Dag(Dag.FLOAT, new Dag[] {m, createIntDag(-value.scale())});
    }

    /**
     * The answer to a Java callback that failed: the call error("message").
     */
    public static Dag createErrorDag(String message) {
        return new Dag(Dag.FUNCTION, new Dag[] {createNameDag("error"),
            new Dag(Dag.EXPSEQ, new Dag[] {createStringDag(message)})});
    }

    /**
     * @throws NumberFormatException if the Dag is no integer that fits an int
     */
    public static int parseInt(Dag dag) {
        long l = parseLong(dag);
        if (l != (int) l) {
            throw new NumberFormatException(DagBuilder.lPrint(dag));
        }
        return (int) l;
    }

    /**
     * @throws NumberFormatException if the Dag is no integer that fits a long
     */
    public static long parseLong(Dag dag) {
        if (dag.getType() == Dag.INTPOS) {
            return Long.parseLong(dag.getData());
        } else if (dag.getType() == Dag.INTNEG) {
            return Long.parseLong("-" + dag.getData());
        }
        throw new NumberFormatException(DagBuilder.lPrint(dag));
    }
}
