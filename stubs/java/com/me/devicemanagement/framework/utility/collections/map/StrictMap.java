// Stands in for the host server's framework: a map that refuses a key it already holds.
package com.me.devicemanagement.framework.utility.collections.map;

import java.util.LinkedHashMap;

public class StrictMap<K, V> extends LinkedHashMap<K, V> {

    @Override
    public V put(K key, V value) {
        if (containsKey(key)) {
            throw new IllegalArgumentException("Key already present : " + key);
        }
        return super.put(key, value);
    }
}
