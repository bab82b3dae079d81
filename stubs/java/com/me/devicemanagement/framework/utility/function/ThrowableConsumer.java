// Stands in for the host server's framework: a consumer that may throw.
package com.me.devicemanagement.framework.utility.function;

@FunctionalInterface
public interface ThrowableConsumer<T, X extends Exception> {
    void accept(T t) throws X;
}
