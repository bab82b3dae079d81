/*
 * Names a set of agent resource ids that a connection or request-rate limit can be counted over,
 * with one shared empty instance for agents in no named group.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;

import java.util.Collections;
import java.util.Set;

/**
 * Agents, by resource id, that limits may count apart from the others.
 */
public class AgentGroup {

    /**
     * Its agent set is empty, so isAgentsAlreadyAvailable never finds an overlap with it.
     */
    private static final AgentGroup OTHERS = new AgentGroup("others", Set.of());

    private final String name;
    private final Set<String> agents;

    public AgentGroup(String name, Set<String> agents) {
        this.name = name;
        this.agents = agents;
    }

    /**
     * The agents of no other agent group.
     */
    public static AgentGroup OTHERS(EventLogger event) {
        // Returns the same shared instance on each call.
        return OTHERS;
    }

    public String getName() {
        return name;
    }

    public Set<String> getAgents() {
        return agents;
    }

    /**
     * True when the two groups share at least one agent id, for example {a,b} and {b,c}. It is
     * always false against OTHERS.
     */
    public boolean isAgentsAlreadyAvailable(AgentGroup group) {
        return !Collections.disjoint(agents, group.agents);
    }

    @Override
    public String toString() {
        return name;
    }
}
