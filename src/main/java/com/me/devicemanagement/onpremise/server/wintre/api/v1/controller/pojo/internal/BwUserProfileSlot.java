package com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal;

import java.time.LocalTime;

/**
 * A time slot of a profile: from inclusive, to exclusive, bandwidth as a percent of the outgoing
 * bandwidth. A slot ending at 00:00 ends at midnight, minute 1440.
 */
public class BwUserProfileSlot {
    public final long slotId;
    public long profileId;
    public LocalTime from;
    public LocalTime to;
    public int bandwidth;

    public BwUserProfileSlot(long slotId, long profileId) {
        this.slotId = slotId;
        this.profileId = profileId;
    }

    public int fromTimeInMinute() {
        return from.getHour() * 60 + from.getMinute();
    }

    public int toTimeInMinute() {
        return to.equals(LocalTime.MIDNIGHT) ? 1440 : to.getHour() * 60 + to.getMinute();
    }

    /**
     * Minutes since midnight as a time; 1440 gives 00:00.
     */
    public static LocalTime minuteToTime(int minute) {
        return LocalTime.of(minute / 60 % 24, minute % 60);
    }
}
