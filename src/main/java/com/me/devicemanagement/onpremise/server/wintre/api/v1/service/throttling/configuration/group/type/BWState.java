package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type;

/**
 * How a BandwidthZone limits: a percent of the usable bandwidth, not at all, or an absolute rate.
 */
public enum BWState {
    PERCENT, DONT_LIMIT, ABSOLUTE
}
