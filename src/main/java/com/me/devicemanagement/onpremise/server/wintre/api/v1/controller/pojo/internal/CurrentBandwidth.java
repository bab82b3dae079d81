package com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.SlotMatchType;

/**
 * The bandwidth in force now (Mbps), where it came from and whether it meets the minimum. With
 * bandwidth control disabled nothing is set: no limit, so sufficient.
 */
public class CurrentBandwidth {
    public Integer bandwidth;
    public SlotMatchType matchType;
    public Long matchedSlotId;
    public boolean isSufficient = true;
    public Integer minimumRequiredBandwidth;
    public String alertMessage;
}
