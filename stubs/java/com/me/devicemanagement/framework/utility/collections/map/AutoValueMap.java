// Stands in for the host server's framework: a map that makes the value for a new key.
package com.me.devicemanagement.framework.utility.collections.map;

import java.util.Map;
import java.util.function.Supplier;

public class AutoValueMap<K, V> {

    private final Map<K, V> backing;
    private final Supplier<V> newValue;

    public AutoValueMap(Map<K, V> backing, Supplier<V> newValue) {
        this.backing = backing;
        this.newValue = newValue;
    }

    /**
     * Puts a new value for the key unless it has one; returns the key's value.
     */
    public V putIfAbsent(K key) {
        if (!backing.containsKey(key)) {
            backing.put(key, newValue.get());
        }
        return backing.get(key);
    }

    public V get(Object key) {
        return backing.get(key);
    }
}
