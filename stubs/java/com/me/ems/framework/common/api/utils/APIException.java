// Stands in for the host server's framework: an API error with its error code.
package com.me.ems.framework.common.api.utils;

public class APIException extends Exception {
    private final String errorCode;

    public APIException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
