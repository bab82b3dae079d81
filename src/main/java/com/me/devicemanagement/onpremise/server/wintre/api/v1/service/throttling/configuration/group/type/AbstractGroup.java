/*
 * Shared base for every group kind, holding the name, numeric id, event logger and the three limit
 * slots. The slots start null and change only through setLimits. WintreProfileApplier calls
 * setLimits with nulls to clear them, then with the built limits for each group a profile names.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type;

import com.me.devicemanagement.framework.utility.number.Positive;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.BandwidthZone;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.resource.WintreResource.Limit;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.datatype.RequestRate;

public abstract class AbstractGroup<T> implements Group<T> {

    private final String name;
    private final int id;
    private final EventLogger event;
    /**
     * Null means no bandwidth limit, and the same holds for connection and requestRate below.
     */
    private BandwidthZone bandwidthZone;
    private Limit<Positive<Integer>> connection;
    private Limit<RequestRate> requestRate;

    protected AbstractGroup(String name, int id, EventLogger event) {
        this.name = name;
        this.id = id;
        this.event = event;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public BandwidthZone getBandwidthZone() {
        return bandwidthZone;
    }

    @Override
    public Limit<Positive<Integer>> getConnection() {
        return connection;
    }

    @Override
    public Limit<RequestRate> getRequestRate() {
        return requestRate;
    }

    @Override
    public void setLimits(BandwidthZone bandwidthZone, Limit<Positive<Integer>> connection, Limit<RequestRate> requestRate) {
        // All three slots are replaced together, so a call that sets only one limit clears the
        // other two.
        this.bandwidthZone = bandwidthZone;
        this.connection = connection;
        this.requestRate = requestRate;
        // An all-null call, such as the clearing step makes, logs nothing, so only groups that
        // receive a limit appear in the log.
        if (bandwidthZone != null || connection != null || requestRate != null) {
            event.initialization.profile.LIMITS_SET(this, bandwidthZone, connection, requestRate);
        }
    }

    @Override
    public String toString() {
        // For example, a group named store with id 7 prints "store#7".
        return name + "#" + id;
    }
}
