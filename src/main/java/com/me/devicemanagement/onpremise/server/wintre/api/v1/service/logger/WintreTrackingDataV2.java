package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger;

import com.me.devicemanagement.framework.utility.properties.PropertiesIgnore;
import com.me.devicemanagement.framework.utility.properties.PropertiesUtil;
import com.me.devicemanagement.framework.utility.properties.Propertiex;
import com.me.devicemanagement.framework.utility.track.TrackerData;
import com.me.devicemanagement.framework.utility.track.TrackerUtilV1;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.AllocationType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.BwErrorControlStatus;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.ConfigurationType;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Version 2 tracking payload, encoded by TrackerUtilV1.ENCODER in toJSON(). Every section defaults
 * to null until filled.
 */
public class WintreTrackingDataV2 extends TrackerData {

    public String errorInFetching = null; // If this value is present, then wintre could not fetch any of the values mentioned below.

    public static class GeneralData {
        public Long settingsIntroducedTime = null; // IntroductionTime of settings
        public Long firstSettingsOpenedTime = null; // finds the time on which settings page was opened 
        public Long firstSettingsSavedTime = null; // finds the time on which settings were saved.
        public Long lastBandwidthEnabledTime = null; // last bandwidth enabled time
        public Long lastBandwidthDisabledTime = null; // last bandwidth disabled time
        public Long schedulerSkippedCount = null; // finds the count on which scheduler missed
        public Long schedulerLastSkippedTime = null; // finds the last skipped time
        public Long schedulerLastSkippedDelay = null; // finds the last skipped delay time
        public Long lastSchedulerRunTime = null; // finds the last scheduler run time
        public String lastSchedulerNeedToRunTime = null; // last needToRun time from scheduler
        /**
         * A primitive int, so it reads 0 rather than null when never set.
         */
        @PropertiesIgnore
        public int modificationCountInLastNDays; // finds the count on which settings were modified
        @PropertiesIgnore
        public Long metrackGeneratedTime; // finds the time on which metrack file is generated

        public Propertiex toProperties() throws InvocationTargetException, IllegalAccessException {
            return PropertiesUtil.mapToProperty(this);
        }
    }
    public static class CurrentSettings {
        public Boolean isBandwidthControlEnabled = null; // finds whether bandwidth control is enabled
        public ConfigurationType configurationType = null; // finds the configuration type
        public Integer outgoingBandwidth = null; // finds the outgoing bandwidth
        public AllocationType allocationType = null; // finds the allocation type
        public Integer allocatedBandwidthForAllDays = null; // finds the allocated bandwidth for all days, if allocation type is all day
        /**
         * Null by default like its neighbours.
         */
        public List<Integer> allocatedBandwidthForSlotDays = null;
        public Integer minimumRecommendedBandwidth = null; // finds the minimum recommended bandwidth
        public Boolean isNotificationEnabled = null; // finds is notification enabled, if notification are enabled or not
        public Boolean isEmailNotificationEnabled = null; // finds is email notification enabled and mobile notification enabled
        public Boolean isMobileNotificationEnabled = null;
        public BwErrorControlStatus latestErrorStatus = null; // finds the latest error control status
    }
    /**
     * Keyed by reason text. Null until filled.
     */
    public static class Count {
        public Map<String, Integer> reasonCount;
    }
    public Map<ApplyStatus, Count> applyStatusInLastNDays = null; // counts of each apply status over the last N days
    public static class Webserver {
        /**
         * Same shape as the outer Count, but used for webserver statuses.
         */
        public static class Count {
            public Map<String, Integer> reasonCount;
        }
        public Map<WebserverTrackingStatus, Count> webserverStatusInLastNDays = null; // counts of each webserver status over the last N days
        /**
         * All values are boxed Longs and stay null when no restart data was collected.
         */
        public static class StartDuration {
            public Long min;
            public Long max;
            public Long average;
            public Long percentile90;
            public Long count;
        }
        public StartDuration webserverRestartDurationInLastNDays; // webserver restart duration statistics over the last N days
    }
    public GeneralData generalData;
    public CurrentSettings currentSettings;
    public Webserver webserver;
    /**
     * The store and swd fields share the Request shape. Units are carried in the field names: Ms,
     * Mbps, MB and Milli.
     */
    public static class AccessLog {
        public static class SlotDetail {
            /**
             * A Long, while the duration below is an Integer in milliseconds.
             */
            public Long startTime;
            public Integer durationInMs;
            public Integer bandwidthInMbps;
            public Integer directAgentCount;
            public Integer dsCount;
            public Integer dsAgentCount;
        }
        public static class Request {
            public Integer count;
            public Integer status200;
            public Integer status503;
            public Integer uniqueResourceId;
            public Integer dataTransferInMB;
            public Integer requestTimeInMilli;
        }
        public SlotDetail slotDetail;
        public Request store;
        public Request swd;
        public Integer otherDataTransferredInMB;
    }
    public AccessLog accessLog;

    /**
     * Reports 2 for this class.
     */
    @Override
    public int getVersion() {
        return 2;
    }
    @Override
    public JSONObject toJSON() {
        return TrackerUtilV1.ENCODER.encode(this, true);
    }
    /**
     * Builds an instance with only the error text set, so every data section stays null.
     */
    public static WintreTrackingDataV2 errorInFetching(String text) {
        var data = new WintreTrackingDataV2();
        data.errorInFetching = text;
        return data;
    }
}
