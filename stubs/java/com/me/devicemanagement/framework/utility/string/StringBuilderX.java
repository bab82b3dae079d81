// Stands in for the host server's framework: a string builder.
package com.me.devicemanagement.framework.utility.string;

public class StringBuilderX {

    private final StringBuilder sb = new StringBuilder();

    public StringBuilderX append(Object value) {
        sb.append(value);
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
