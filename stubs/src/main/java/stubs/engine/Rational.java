/*
 * Exact fractions are kept in lowest terms with a positive denominator, and a float mark carries
 * through all arithmetic; unlike Maple, which rounds each float operation to Digits (10 by
 * default), this stub keeps float values exact and rounds them to 10 significant digits only when
 * they are printed.
 */
package stubs.engine;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Stand-in for the outside math engine (Maple), which cannot be had here: an exact rational
 * number of the stand-in engine. A number written with a decimal point is kept exactly as well,
 * but marked as a float, and so is every result computed from one; floats print with 10
 * significant digits as the engine prints them.
 */
final class Rational {

    /** Largest exponent the stand-in raises a number to. */
    private static final int MAX_EXPONENT = 100000;

    static final Rational ZERO = new Rational(BigInteger.ZERO, BigInteger.ONE, false);

    final BigInteger num;
    final BigInteger den;
    final boolean isFloat;

    private Rational(BigInteger num, BigInteger den, boolean isFloat) {
        this.num = num;
        this.den = den;
        this.isFloat = isFloat;
    }

    static Rational of(BigInteger num, BigInteger den, boolean isFloat) throws EngineException {
        if (den.signum() == 0) {
            throw new EngineException("Error, numeric exception: division by zero", false);
        }
        if (den.signum() < 0) {
            num = num.negate();
            den = den.negate();
        }
        BigInteger g = num.gcd(den);
        if (g.signum() != 0 && !g.equals(BigInteger.ONE)) {
            num = num.divide(g);
            den = den.divide(g);
        }
        return new Rational(num, den, isFloat);
    }

    static Rational of(long n) {
        return new Rational(BigInteger.valueOf(n), BigInteger.ONE, false);
    }

    /** Reads an unsigned literal such as 12 or 12.50 or .5 */
    static Rational parse(String literal) throws EngineException {
        BigDecimal d = new BigDecimal(literal.startsWith(".") ? "0" + literal : literal);
        boolean isFloat = literal.indexOf('.') >= 0;
        if (d.scale() <= 0) {
            return of(d.toBigIntegerExact(), BigInteger.ONE, isFloat);
        }
        return of(d.unscaledValue(), BigInteger.TEN.pow(d.scale()), isFloat);
    }

    boolean isInteger() {
        return den.equals(BigInteger.ONE);
    }

    Rational add(Rational o) throws EngineException {
        return of(num.multiply(o.den).add(o.num.multiply(den)), den.multiply(o.den), isFloat || o.isFloat);
    }

    Rational subtract(Rational o) throws EngineException {
        return add(o.negate());
    }

    Rational multiply(Rational o) throws EngineException {
        return of(num.multiply(o.num), den.multiply(o.den), isFloat || o.isFloat);
    }

    Rational divide(Rational o) throws EngineException {
        return of(num.multiply(o.den), den.multiply(o.num), isFloat || o.isFloat);
    }

    Rational negate() {
        return new Rational(num.negate(), den, isFloat);
    }

    Rational pow(Rational e) throws EngineException {
        boolean f = isFloat || e.isFloat;
        if (e.isInteger()) {
            if (e.num.abs().compareTo(BigInteger.valueOf(MAX_EXPONENT)) > 0
                    && num.abs().compareTo(BigInteger.ONE) > 0) {
                throw new EngineException("Error, (in stand-in) exponent too large", false);
            }
            int k = e.num.intValue();
            if (k >= 0) {
                return of(num.pow(k), den.pow(k), f);
            }
            return of(den.pow(-k), num.pow(-k), f);
        }
        if (num.signum() < 0) {
            throw new EngineException("Error, (in stand-in) the stand-in engine has no complex numbers", false);
        }
        if (f) {
            return fromDouble(Math.pow(toDouble(), e.toDouble()));
        }
        // exact only when the root comes out rational, as 4^(1/2) or 8^(2/3)
        int q = e.den.intValue();
        BigInteger n = root(num, q);
        BigInteger d = root(den, q);
        // A root that does not come out rational throws here, while Maple returns such a power
        // unevaluated, as 2^(1/2) stays 2^(1/2).
        if (e.den.bitLength() > 16 || n == null || d == null) {
            throw new EngineException("Error, (in stand-in) cannot simplify " + this + "^(" + e + ") exactly", false);
        }
        return of(n, d, false).pow(of(e.num, BigInteger.ONE, false));
    }

    /** the exact q-th root of a non-negative integer, or null */
    private static BigInteger root(BigInteger x, int q) {
        if (x.bitLength() > 1000) {
            return null;
        }
        BigInteger r = new BigDecimal(Math.pow(x.doubleValue(), 1.0 / q)).setScale(0, RoundingMode.HALF_UP).toBigInteger();
        for (int i = -1; i <= 1; i++) {
            BigInteger c = r.add(BigInteger.valueOf(i));
            if (c.signum() >= 0 && c.pow(q).equals(x)) {
                return c;
            }
        }
        return null;
    }

    static Rational fromDouble(double d) throws EngineException {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            throw new EngineException("Error, (in stand-in) numeric overflow", false);
        }
        BigDecimal b = new BigDecimal(d);
        if (b.scale() <= 0) {
            return of(b.toBigInteger(), BigInteger.ONE, true);
        }
        return of(b.unscaledValue(), BigInteger.TEN.pow(b.scale()), true);
    }

    double toDouble() {
        return new BigDecimal(num).divide(new BigDecimal(den), MathContext.DECIMAL64).doubleValue();
    }

    public String toString() {
        if (isFloat) {
            BigDecimal d = new BigDecimal(num).divide(new BigDecimal(den), new MathContext(10, RoundingMode.HALF_EVEN));
            String s = d.stripTrailingZeros().toPlainString();
            return (s.indexOf('.') < 0) ? s + "." : s;
        }
        return isInteger() ? num.toString() : num + "/" + den;
    }
}
