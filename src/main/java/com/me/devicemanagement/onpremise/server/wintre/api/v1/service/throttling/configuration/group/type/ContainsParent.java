package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type;

/**
 * A group inside another group.
 */
public interface ContainsParent {

    ContainsChild<?, ?> getParent();
}
