package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.exception;

/**
 * The throttling configuration (main XML, module XMLs or what they build) is not valid.
 */
public class InvalidWintreConfigException extends Exception {
    public InvalidWintreConfigException(String message) {
        super(message);
    }

    public InvalidWintreConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidWintreConfigException(Throwable cause) {
        super(cause);
    }
}
