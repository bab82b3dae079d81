// Stands in for the host server's framework: a counter.
package com.me.devicemanagement.framework.utility.datatype.auto;

public class AutoIncrement {

    private int value;

    private AutoIncrement(int value) {
        this.value = value;
    }

    public static AutoIncrement from(int start) {
        return new AutoIncrement(start);
    }

    /**
     * Returns the current value, then counts up by one.
     */
    public synchronized int next() {
        return value++;
    }

    public synchronized int get() {
        return value;
    }
}
