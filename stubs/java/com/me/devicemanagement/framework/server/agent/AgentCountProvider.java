// Stands in for the host server's framework: its agent and distribution-server counts, from <server.home>/conf/agents.conf.
package com.me.devicemanagement.framework.server.agent;

import com.me.devicemanagement.framework.server.util.HostConf;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/** Read on every call, so a user may change the counts while the server runs. */
public class AgentCountProvider {
    /** Agents that reach the server directly. */
    public static int getDirectAgentCount() {
        return count("directAgentCount");
    }

    /** Resource ids of the distribution servers. */
    public static Set<String> getDSResourceIds() {
        return Arrays.stream(HostConf.read("agents.conf").getProperty("dsResourceIds", "").split(","))
                .map(String::trim).filter(id -> !id.isEmpty())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** Agents behind the distribution servers. */
    public static int getDSAgentCount() {
        return count("dsAgentCount");
    }

    private static int count(String key) {
        return Integer.parseInt(HostConf.read("agents.conf").getProperty(key, "0").trim());
    }
}
