// Stands in for the host server's framework: a StrictMap that takes key and value from one object.
package com.me.devicemanagement.framework.utility.collections.map;

import java.util.Map;
import java.util.function.Function;

public class AutoStrictMap<T, K, V> extends StrictMap<K, V> {

    private final Function<T, K> key;
    private final Function<T, V> value;

    public AutoStrictMap(Function<T, K> key, Function<T, V> value) {
        this.key = key;
        this.value = value;
    }

    public V put(T t) {
        return put(key.apply(t), value.apply(t));
    }

    public <X extends Exception> void forEachx(ThrowableBiConsumer<K, V, X> consumer) throws X {
        for (Map.Entry<K, V> entry : entrySet()) {
            consumer.accept(entry.getKey(), entry.getValue());
        }
    }

    @FunctionalInterface
    public interface ThrowableBiConsumer<K, V, X extends Exception> {
        void accept(K key, V value) throws X;
    }
}
