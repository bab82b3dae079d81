package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type;

import com.me.devicemanagement.framework.utility.number.Positive;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.BandwidthZone;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.resource.WintreResource.Limit;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.datatype.RequestRate;

/**
 * A named group of requests and the limits the applied profiles gave it (null: no such limit).
 *
 * @param <T> the group's own type
 */
public interface Group<T> {

    String getName();

    BandwidthZone getBandwidthZone();

    Limit<Positive<Integer>> getConnection();

    Limit<RequestRate> getRequestRate();

    void setLimits(BandwidthZone bandwidthZone, Limit<Positive<Integer>> connection, Limit<RequestRate> requestRate);
}
