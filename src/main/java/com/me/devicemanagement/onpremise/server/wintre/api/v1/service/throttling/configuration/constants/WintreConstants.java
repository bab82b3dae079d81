/*
 * Holds settings fixed when the configuration is built, namely the backup folder and the bandwidth
 * and request-rate switches, plus an allocated bandwidth that can be set later.
 * BwThrottlingService reads the bandwidth switch and refuses bandwidth settings when it is OFF.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.constants;

import com.me.devicemanagement.framework.utility.file.FolderX;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.conf.BW_LIMITING_SWITCH;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.conf.REQ_RATE_LIMITING_SWITCH;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.datatype.Bandwidth;

public class WintreConstants {

    private final FolderX backupPath;
    private final BW_LIMITING_SWITCH bandwidthLimiting;
    private final REQ_RATE_LIMITING_SWITCH requestRateLimiting;
    /**
     * The only field that is not final and not set by the constructor. Each setAllocatedBandwidth
     * call replaces it.
     */
    private Bandwidth allocatedBandwidth;

    public WintreConstants(FolderX backupPath, BW_LIMITING_SWITCH bandwidthLimiting, REQ_RATE_LIMITING_SWITCH requestRateLimiting) {
        this.backupPath = backupPath;
        this.bandwidthLimiting = bandwidthLimiting;
        this.requestRateLimiting = requestRateLimiting;
    }

    public FolderX getBackupPath() {
        return backupPath;
    }

    public BW_LIMITING_SWITCH getBandwidthLimiting() {
        return bandwidthLimiting;
    }

    public REQ_RATE_LIMITING_SWITCH getRequestRateLimiting() {
        return requestRateLimiting;
    }

    /**
     * The bandwidth nginx may use: all of the allocated bandwidth. Null until one is allocated.
     */
    public Bandwidth getUsableBandwidth() {
        // Returns the allocated value itself, with no share taken off.
        return allocatedBandwidth;
    }

    /**
     * Accepts null, which makes getUsableBandwidth return null again.
     */
    public void setAllocatedBandwidth(Bandwidth allocatedBandwidth) {
        this.allocatedBandwidth = allocatedBandwidth;
    }
}
