// Stands in for the host server's framework: a supplier that may throw.
package com.me.devicemanagement.framework.utility.function;

@FunctionalInterface
public interface ThrowableSupplier<T, X extends Exception> {
    T get() throws X;
}
