package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.resource;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.BandwidthInXml;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.Connection;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.RequestPerMinute;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.AgentGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.datatype.Zone;

/**
 * The limits a profile gives one group, as the XML writes them (each may be null). Applying the
 * profile turns them into the group's Limits.
 */
public class WintreResource {

    public final BandwidthInXml bandwidth;
    public final Connection connection;
    public final RequestPerMinute requestPerMinute;

    public WintreResource(BandwidthInXml bandwidth, Connection connection, RequestPerMinute requestPerMinute) {
        this.bandwidth = bandwidth;
        this.connection = connection;
        this.requestPerMinute = requestPerMinute;
    }

    /**
     * A connection or request-rate limit: its zone, the agent group it counts (null: all agents)
     * and whether each agent is counted apart.
     */
    public record Limit<T>(Zone<T> zone, AgentGroup agentGroup, boolean perAgent) {
    }
}
