package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model;

import com.me.devicemanagement.framework.utility.xml.meta.Tag;

/**
 * The most connections a group serves at once (nginx limit_conn).
 */
@Tag("connection")
public class Connection extends AgentLimitXml {
}
