package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model;

import com.me.devicemanagement.framework.utility.xml.XMLTag;
import com.me.devicemanagement.framework.utility.xml.meta.Attr;
import com.me.devicemanagement.framework.utility.xml.meta.Optional;

/**
 * The attributes a connection and a request-per-minute limit share.
 */
public abstract class AgentLimitXml extends XMLTag {

    /**
     * A whole number above 0, "dont-limit" (or -1), or "$name" of a variable.
     */
    @Attr
    public String value;
    /**
     * Counts each agent (by its resource id) apart instead of all together.
     */
    @Attr
    @Optional
    public boolean per_agent = false;
    /**
     * Counts only the agents of this agent group; absent means all agents.
     */
    @Attr
    @Optional
    public String agent_group;
}
