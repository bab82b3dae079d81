package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.conf;

/**
 * Whether the main XML lets Wintre limit request rates.
 */
public enum REQ_RATE_LIMITING_SWITCH {
    ON, OFF
}
