package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model;

import com.me.devicemanagement.framework.utility.xml.meta.Tag;

/**
 * The most requests a group serves in a minute; past it nginx answers 503 (limit_req).
 */
@Tag("request_per_minute")
public class RequestPerMinute extends AgentLimitXml {
}
