package com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal;

import com.me.devicemanagement.framework.utility.properties.PropertiesIgnore;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.MinBandwidthWarningType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.userconfiguration.BwThrottlingService;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Values of wintre_settings.conf, mapped by field name. The initial values are the defaults, used
 * for absent keys and when the file cannot be read.
 */
public class BwValidationValues implements Cloneable {
    public boolean isBandwidthSettingsEnabled = true;
    /** Mbps */
    public int minimumBandwidth = 2;
    /** Mbps; set together with warningType while a low-bandwidth warning stands */
    public Optional<Integer> warningMinimumBandwidth = Optional.empty();
    public Optional<MinBandwidthWarningType> warningType = Optional.empty();
    public int maxConfigurationStorageDays = 90;
    public int catchupAfterSeconds = 300;
    /** agent or DS count change that calls for a catch-up run */
    public int catchupThreshold = 10;
    /** epoch ms; 0 when none is set */
    public long metrackExpireTime = 0;

    @PropertiesIgnore
    public RequiredValues requiredValuesClass = new RequiredValues();

    /**
     * Checks whether the DS and agent counts moved away from those taken at the last run.
     */
    public static class RequiredValues {
        /**
         * Any change counts.
         */
        public boolean isDSorAgentChanged(EventLogger event) {
            return isDSorAgentChanged(event, 0);
        }

        public boolean isDSorAgentChanged(EventLogger event, int threshold) {
            return BwThrottlingService.isDSorAgentChanged(event, threshold);
        }
    }

    public static BwValidationValues DEFAULT() {
        return new BwValidationValues();
    }

    @Override
    public BwValidationValues clone() {
        try {
            return (BwValidationValues) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Applies the change to this object and says whether any mapped value differs afterwards.
     */
    public boolean isChanged(Consumer<BwValidationValues> change) {
        List<Object> before = values();
        change.accept(this);
        return !before.equals(values());
    }

    private List<Object> values() {
        return Arrays.asList(isBandwidthSettingsEnabled, minimumBandwidth, warningMinimumBandwidth, warningType,
                maxConfigurationStorageDays, catchupAfterSeconds, catchupThreshold, metrackExpireTime);
    }
}
