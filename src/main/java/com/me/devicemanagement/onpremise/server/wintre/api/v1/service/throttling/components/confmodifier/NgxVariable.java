/*
 * Wraps an nginx variable name so it prints with a leading dollar sign, as in "$name".
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.confmodifier;

/**
 * An nginx variable, written as "$name".
 */
public class NgxVariable {

    private final String name;

    public NgxVariable(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // The name is added as given, with no check or escaping.
        return "$" + name;
    }
}
