package com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwConfiguration;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.CurrentBandwidth;

/**
 * The saved bandwidth configuration together with the bandwidth in force now.
 */
public class CompleteDetail {
    public BwConfiguration bandwidthConfiguration;
    public CurrentBandwidth currentBandwidth;

    /**
     * True for the built-in default, which is used when no configuration is stored (id -1).
     */
    public boolean isDefault() {
        return bandwidthConfiguration.configurationId == -1;
    }
}
