// Stands in for the host server's framework: a number that is not negative.
package com.me.devicemanagement.framework.utility.number;

import java.util.Objects;

public final class Positive<T extends Number> {

    private final T value;

    private Positive(T value) {
        if (Objects.requireNonNull(value).doubleValue() < 0) {
            throw new IllegalArgumentException("Value must not be negative : " + value);
        }
        this.value = value;
    }

    public static <T extends Number> Positive<T> of(T value) {
        return new Positive<>(value);
    }

    /**
     * Holds 0 as an Integer.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Number> Positive<T> ZERO() {
        return (Positive<T>) new Positive<>(0);
    }

    public T get() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
