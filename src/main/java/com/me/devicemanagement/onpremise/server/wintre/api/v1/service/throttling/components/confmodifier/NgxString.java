package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.confmodifier;

/**
 * A value in nginx conf: written bare when it is one plain word ("512k"), else double-quoted
 * (variables in it are still expanded by nginx).
 */
public class NgxString {

    private final String value;

    public NgxString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        if (value.matches("[A-Za-z0-9_.:/-]+")) {
            return value;
        }
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
