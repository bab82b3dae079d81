// Stands in for the host server's framework: lines joined by new lines.
package com.me.devicemanagement.framework.utility.string;

import java.util.StringJoiner;

public class MultiLineString {

    private final StringJoiner lines = new StringJoiner("\n");

    public MultiLineString add(String line) {
        lines.add(line);
        return this;
    }

    @Override
    public String toString() {
        return lines.toString();
    }
}
