/*
 * Builds named Zone objects for request-rate and connection limits, checking that the TYPE matches
 * the kind of value. Each zone name comes from getZoneName, which climbs the group's parent chain
 * so the name spells out the group's path.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration;

import com.me.devicemanagement.framework.utility.number.Positive;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.AgentGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.ContainsParent;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.Group;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.datatype.RequestRate;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.datatype.Zone;

public class WintreZonesProvider {

    private static final char SEPARATOR = '_';

    private <T> Zone<T> newZone(String name, T obj) {
        return new Zone<T>(name, obj);
    }

    public Zone<RequestRate> newRequestRateZone(Group<?> group, AgentGroup agentGroup, TYPE type, RequestRate requestRate) {
        // Only the two request-rate types are accepted; any other TYPE throws
        // IllegalArgumentException.
        switch (type) {
            case OVERALL_REQUEST_RATE:
            case REQUEST_RATE_PER_AGENT:
                return newZone(getZoneName(group, agentGroup, type), requestRate);
            default:
                throw new IllegalArgumentException("Type should be OVERALL_REQUEST_RATE or REQUEST_RATE_PER_AGENT");
        }
    }

    public Zone<Positive<Integer>> newConnectionZone(Group<?> group, AgentGroup agentGroup, TYPE type, Positive<Integer> connection) {
        switch (type) {
            case OVERALL_CONNECTION:
            case CONNECTION_PER_AGENT:
                // A null connection count becomes Positive.ZERO(), so the zone is never given
                // null.
                return newZone(getZoneName(group, agentGroup, type), connection == null ? Positive.ZERO() : connection);
            default:
                throw new IllegalArgumentException("Type should be OVERALL_CONNECTION or CONNECTION_PER_AGENT");
        }
    }

    /**
     * Recurses up to the first group that is not ContainsParent, then appends each child name on
     * the way back. For example, group "web" whose parent "agents" has no parent, with agent group
     * "lan" and OVERALL_CONNECTION, gives "overall_connection_agents_lan" for the root and then
     * "overall_connection_agents_lan_web". The agent name therefore sits after the root name, not
     * at the end.
     */
    private String getZoneName(Group<?> group, AgentGroup agentGroup, TYPE type) {
        if (group instanceof ContainsParent) {
            return getZoneName(((ContainsParent) group).getParent(), agentGroup, type) + SEPARATOR + group.getName();
        } else if (agentGroup != null) {
            return type.text + SEPARATOR + group.getName() + SEPARATOR + agentGroup.getName();
        } else {
            return type.text + SEPARATOR + group.getName();
        }
    }

    public enum TYPE {

        OVERALL_REQUEST_RATE("overall_req_rate"),
        REQUEST_RATE_PER_AGENT("req_rate_per_agent"),
        OVERALL_CONNECTION("overall_connection"),
        CONNECTION_PER_AGENT("connection_per_agent");
        /**
         * Read only by getZoneName as the leading part of zone names. toString returns the
         * constant name instead, for example OVERALL_CONNECTION rather than overall_connection.
         */
        private final String text;

        private TYPE(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return name();
        }
    }
}
