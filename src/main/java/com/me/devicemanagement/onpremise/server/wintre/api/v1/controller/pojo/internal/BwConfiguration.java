package com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.AllocationType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.ConfigurationType;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A saved bandwidth configuration (row of BandwidthConfiguration). Bandwidths are in Mbps; the
 * all-days share and slot shares are percents of outgoingBandwidth. configurationId -1 means none
 * is stored.
 */
public class BwConfiguration {
    public long configurationId = -1;
    public boolean isBandwidthControlEnabled;
    public ConfigurationType configurationType;
    public int outgoingBandwidth;
    public AllocationType allocationType;
    public Integer allocatedBandwidthForAllDays;
    public Set<BwUserProfile> userProfiles = new LinkedHashSet<>();
    private long lastUpdatedTime;

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }
}
