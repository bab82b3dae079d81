// Stands in for the host server's framework: an exact fraction, always kept in lowest terms with a positive denominator.
package com.me.devicemanagement.framework.utility.datatype;

public final class Fraction {

    final long num;
    final long den;

    public Fraction(long n) {
        this(n, 1);
    }

    public Fraction(long n, long d) {
        if (d == 0) {
            throw new ArithmeticException("Denominator is zero : " + n + "/0");
        }
        long g = gcd(Math.abs(n), Math.abs(d));
        long sign = d < 0 ? -1 : 1;
        this.num = sign * n / g;
        this.den = sign * d / g;
    }

    private static long gcd(long a, long b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    public Fraction multiply(Fraction f) {
        return new Fraction(Math.multiplyExact(num, f.num), Math.multiplyExact(den, f.den));
    }

    public Fraction multiply(long n) {
        return multiply(new Fraction(n));
    }

    public Fraction divide(Fraction f) {
        return new Fraction(Math.multiplyExact(num, f.den), Math.multiplyExact(den, f.num));
    }

    public Fraction divide(long n) {
        return divide(new Fraction(n));
    }

    public Fraction add(Fraction f) {
        return new Fraction(Math.addExact(Math.multiplyExact(num, f.den), Math.multiplyExact(f.num, den)), Math.multiplyExact(den, f.den));
    }

    /**
     * Rounds down, so -1/2 gives -1.
     */
    public long longValue() {
        return Math.floorDiv(num, den);
    }

    public int intValue() {
        return Math.toIntExact(longValue());
    }

    public double doubleValue() {
        return (double) num / den;
    }

    @Override
    public String toString() {
        return den == 1 ? String.valueOf(num) : num + "/" + den;
    }
}
