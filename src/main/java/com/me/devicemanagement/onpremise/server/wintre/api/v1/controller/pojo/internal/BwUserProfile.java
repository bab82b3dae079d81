/*
 * Groups the days and time slots that share one schedule inside a configuration; profileId is
 * fixed when the profile is built, while configurationId can be reassigned.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.Day;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A named set of days and their time slots within one configuration.
 */
public class BwUserProfile {
    public final long profileId;
    public long configurationId;
    public String profileName;
    /**
     * Insertion-ordered sets keep days and slots in the order they were added.
     */
    public Set<Day> days = new LinkedHashSet<>();
    public Set<BwUserProfileSlot> timeSlots = new LinkedHashSet<>();

    public BwUserProfile(long profileId, long configurationId) {
        this.profileId = profileId;
        this.configurationId = configurationId;
    }
}
