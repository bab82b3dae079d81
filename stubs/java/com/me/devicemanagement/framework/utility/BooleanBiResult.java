// Stands in for the host server's framework: an outcome with a value.
package com.me.devicemanagement.framework.utility;

public class BooleanBiResult<T> {

    public final boolean isSuccess;
    public final T result;

    public BooleanBiResult(boolean isSuccess, T result) {
        this.isSuccess = isSuccess;
        this.result = result;
    }

    public static <T> BooleanBiResult<T> failed() {
        return new BooleanBiResult<>(false, null);
    }
}
