// Stands in for the host server's framework: a percentage from 0 to 100.
package com.me.devicemanagement.framework.utility.datatype;

public final class Percentage_0_100 {

    private final Fraction value;

    private Percentage_0_100(Fraction value) {
        if (value.num < 0 || value.num > 100 * value.den) {
            throw new IllegalArgumentException("Percentage must be from 0 to 100 : " + value);
        }
        this.value = value;
    }

    public static Percentage_0_100 of(int percent) {
        return new Percentage_0_100(new Fraction(percent));
    }

    public static Percentage_0_100 of(Fraction percent) {
        return new Percentage_0_100(percent);
    }

    public Fraction get() {
        return value;
    }

    public int intValue() {
        return value.intValue();
    }

    @Override
    public String toString() {
        return value + "%";
    }
}
