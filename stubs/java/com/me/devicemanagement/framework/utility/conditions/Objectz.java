// Stands in for the host server's framework: null checks.
package com.me.devicemanagement.framework.utility.conditions;

import java.util.function.Supplier;

public class Objectz {

    public static <T, X extends Throwable> T throwIfNull(T value, Supplier<X> exception) throws X {
        if (value == null) {
            throw exception.get();
        }
        return value;
    }
}
