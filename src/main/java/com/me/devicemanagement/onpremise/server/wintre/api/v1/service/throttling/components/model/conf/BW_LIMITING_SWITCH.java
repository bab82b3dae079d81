package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.conf;

/**
 * Whether the main XML lets Wintre limit bandwidth at all.
 */
public enum BW_LIMITING_SWITCH {
    ON, OFF
}
