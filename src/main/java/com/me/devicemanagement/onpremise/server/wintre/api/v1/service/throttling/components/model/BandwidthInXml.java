package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model;

import com.me.devicemanagement.framework.utility.xml.XMLTag;
import com.me.devicemanagement.framework.utility.xml.meta.Attr;
import com.me.devicemanagement.framework.utility.xml.meta.Tag;

/**
 * A group's share of the usable bandwidth, split evenly over the connections its connection limit
 * allows (nginx limit_rate).
 */
@Tag("bandwidth")
public class BandwidthInXml extends XMLTag {

    /**
     * A percent from 0 to 100, "dont-limit" (or -1), or "$name" of a variable.
     */
    @Attr
    public String value;
}
