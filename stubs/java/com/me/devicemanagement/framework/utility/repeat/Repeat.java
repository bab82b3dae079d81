// Stands in for the host server's framework: runs code again until its result is accepted.
package com.me.devicemanagement.framework.utility.repeat;

import com.me.devicemanagement.framework.utility.BooleanBiResult;
import com.me.devicemanagement.framework.utility.function.ThrowableSupplier;

import java.util.function.Predicate;

public class Repeat<T> {

    private final ThrowableSupplier<T, ? extends Exception> code;
    private Predicate<T> until = result -> true;
    private int count = 1;
    private long delayMs = 0;

    private Repeat(ThrowableSupplier<T, ? extends Exception> code) {
        this.code = code;
    }

    public static <T> Repeat<T> codeWithoutException(ThrowableSupplier<T, ? extends Exception> code) {
        return new Repeat<>(code);
    }

    public Repeat<T> until(Predicate<T> until) {
        this.until = until;
        return this;
    }

    /**
     * Tries at most count times, waiting delayMs between tries.
     */
    public Repeat<T> retry(int count, long delayMs) {
        this.count = count;
        this.delayMs = delayMs;
        return this;
    }

    /**
     * Succeeds with the first accepted result. A try that throws counts as a failed try.
     */
    public BooleanBiResult<T> execute() throws InterruptedException {
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                Thread.sleep(delayMs);
            }
            try {
                T result = code.get();
                if (until.test(result)) {
                    return new BooleanBiResult<>(true, result);
                }
            } catch (Exception ex) {
                // a failed try
            }
        }
        return BooleanBiResult.failed();
    }
}
