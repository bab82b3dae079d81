// Stands in for the host server's framework: a set that refuses an element it already holds.
package com.me.devicemanagement.framework.utility.collections;

import java.util.LinkedHashSet;

public class StrictSet<T> extends LinkedHashSet<T> {

    @Override
    public boolean add(T element) {
        if (!super.add(element)) {
            throw new IllegalArgumentException("Element already present : " + element);
        }
        return true;
    }
}
