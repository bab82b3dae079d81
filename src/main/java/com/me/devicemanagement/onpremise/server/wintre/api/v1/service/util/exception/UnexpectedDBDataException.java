package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.exception;

/**
 * Stored data that the module cannot work with.
 */
public class UnexpectedDBDataException extends Exception {
    public UnexpectedDBDataException(String message) {
        super(message);
    }
}
