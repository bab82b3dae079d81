/*
 * Holds whether low-bandwidth notifications are on, whether the alert went out, and who receives
 * it. Both recipient sets pass to and from comma-separated strings through the shared join and
 * split helpers.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Low-bandwidth notification settings. Email and mobile ids are exchanged as comma-separated
 * strings; null stays null.
 */
public class BwNotification {
    public boolean isEnabled;
    public boolean isLowBandwidthAlertSent;
    public Set<String> emailIds;
    public Set<String> mobileNotificationIds;

    /**
     * A new object has isEnabled false and both id sets null.
     */
    public static BwNotification disabled() {
        return new BwNotification();
    }

    public String getCommaSeparatedEmailIds() {
        return join(emailIds);
    }

    public void setCommaSeparatedEmailIds(String emailIds) {
        this.emailIds = split(emailIds);
    }

    public String getCommaSeparatedMobileNotificationIds() {
        return join(mobileNotificationIds);
    }

    public void setCommaSeparatedMobileNotificationIds(String mobileNotificationIds) {
        this.mobileNotificationIds = split(mobileNotificationIds);
    }

    private static String join(Set<String> ids) {
        return ids == null ? null : String.join(",", ids);
    }

    private static Set<String> split(String ids) {
        if (ids == null) return null;
        Set<String> set = new LinkedHashSet<>();
        // For example, "a, ,b,a" yields the set {a, b}: entries are trimmed, empty ones dropped
        // and duplicates merged, and first-seen order is kept.
        Arrays.stream(ids.split(",")).map(String::trim).filter(id -> !id.isEmpty()).forEach(set::add);
        return set;
    }
}
