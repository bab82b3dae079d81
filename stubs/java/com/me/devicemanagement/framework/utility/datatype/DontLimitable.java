// Stands in for the host server's framework: a limit, or no limit at all.
package com.me.devicemanagement.framework.utility.datatype;

import com.me.devicemanagement.framework.utility.number.Positive;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public final class DontLimitable<T> {

    private static final String DONT_LIMIT = "dont-limit";
    private final T value;

    private DontLimitable(T value) {
        this.value = value;
    }

    public static <T> DontLimitable<T> dontLimit() {
        return new DontLimitable<>(null);
    }

    public static <T> DontLimitable<T> limit(T value) {
        return new DontLimitable<>(Objects.requireNonNull(value));
    }

    public boolean isDontLimit() {
        return value == null;
    }

    public Optional<T> getValue() {
        return Optional.ofNullable(value);
    }

    /**
     * "dont-limit" or "-1" mean no limit; anything else must be a whole number of at least 0.
     */
    public static DontLimitable<Positive<Integer>> positiveInteger(String text) {
        return parse(text, Positive::of);
    }

    /**
     * "dont-limit" or "-1" mean no limit; anything else must be a whole number from 0 to 100.
     */
    public static DontLimitable<Percentage_0_100> percentage(String text) {
        return parse(text, Percentage_0_100::of);
    }

    private static <T> DontLimitable<T> parse(String text, Function<Integer, T> limit) {
        text = text.trim();
        if (text.equalsIgnoreCase(DONT_LIMIT) || text.equals("-1")) {
            return dontLimit();
        }
        return limit(limit.apply(Integer.parseInt(text)));
    }

    @Override
    public String toString() {
        return isDontLimit() ? DONT_LIMIT : String.valueOf(value);
    }
}
