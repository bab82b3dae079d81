// Stands in for the host server's framework: the outcome of a model check.
package com.me.devicemanagement.framework.utility.xml;

public final class Validation {

    private final boolean passed;
    private final String message;

    private Validation(boolean passed, String message) {
        this.passed = passed;
        this.message = message;
    }

    public static Validation pass() {
        return new Validation(true, null);
    }

    public static Validation fail(String message) {
        return new Validation(false, message);
    }

    public static Validation failIf(boolean failed, String message) {
        return failed ? fail(message) : pass();
    }

    public boolean isPassed() {
        return passed;
    }

    public String getMessage() {
        return message;
    }
}
