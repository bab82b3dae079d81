/*
 * Runs the scheduled bandwidth throttling for a Wintre instance. It reads the bandwidth
 * configuration, stores the allowed outgoing bandwidth on the instance's configuration, lets the
 * profile bargainer pick the applicable profiles, applies them, then rewrites the web server
 * configuration and starts or restarts nginx. Whatever the outcome, a finally block records
 * SUCCESS or FAILED against the configuration. After a clean run with bandwidth control on, it
 * also books the next run at the nearest profile slot boundary or at the mandatory minute. The
 * static event logger is set by each throttle call and reused by the short scheduleNext overload,
 * so that overload logs to the last throttled instance.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.schedule;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.utility.datatype.Fraction;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.CompleteDetail;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.AppliedStatus;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.ConfigurationType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.Day;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwConfiguration;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwUserProfile;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwUserProfileSlot;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.alert.WintreAlerts;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.faultbridge.FaultBridgeFetcher;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WebserverStartAction;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WebserverStartedStatus;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.Wintre;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreProfileBargainer;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.apply.ApplicableProfiles;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.userconfiguration.BwThrottlingService;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.userconfiguration.CurrentDateTime;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.datatype.Bandwidth;
import com.me.ems.framework.common.api.utils.APIException;

import java.util.Optional;
import java.util.Properties;
import java.util.Set;

public class WintreScheduledThrottler implements SchedulerExecutionInterface {

    /**
     * Shared across calls: overwritten at the start of every throttle run and read by the
     * two-argument scheduleNext, so it stays null until throttle has run once.
     */
    private static EventLogger event = null;

    /**
     * Scheduler entry point; the task properties are not used.
     */
    @Override
    public void executeTask(Properties taskInfo) {
        executeTask();
    }

    /**
     * Marks the scheduler as running, then restarts the app server instance through throttle.
     * Alerts are refreshed here again only when throttling ended up not applied, and nothing runs
     * when no instance exists.
     */
    public static void executeTask() {
        BwScheduleUtil.schedulerRunning();

        if(WintreInstances.AppServerInstance.hasInstance()) {
            Wintre appServer = WintreInstances.AppServerInstance.getInstance();
            WebserverStartedStatus status = throttleAndRestart(appServer);
            if (!status.isThrottlingApplied) {
                WintreAlerts.showOrHideAlerts(WintreInstances.AppServerInstance.getEventLogger());
            }
        } else {
            WintreInstances.AppServerInstance.getEventLogger().schedule
                    .NOT_INITIALIZED_SKIPPING_WINTRE_SCHEDULED_THROTTLER();
        }
    }

    /**
     * Same throttling run as throttleAndRestart, except that nginx is started with forceStartNginx
     * instead of being restarted.
     */
    public static WebserverStartedStatus throttleAndStart(Wintre throttler) {
        return throttle(throttler, WebserverStartAction.START);
    }

    public static WebserverStartedStatus throttleAndRestart(Wintre throttler) {
    	return throttle(throttler, WebserverStartAction.RESTART);
    }

    /**
     * Synchronized, so two runs cannot interleave their apply, restart and status writes. Every
     * early return still passes through the finally block, which decides the stored status and the
     * next schedule from the flags and values set so far.
     */
    private static synchronized WebserverStartedStatus throttle(Wintre throttler, WebserverStartAction action) {

        // isScheduleNext starts true but only counts together with isSchedulerRanWithoutException,
        // which is set solely after the whole try body finishes.
        boolean isScheduleNext = true, isSchedulerRanWithoutException = false;
        Optional<CompleteDetail> completeDetail = Optional.empty();
        // FAILED is the not-started status returned by early exits; status keeps it until nginx is
        // started or restarted.
        WebserverStartedStatus status, FAILED = WebserverStartedStatus.notStarted();
        status = FAILED;

        Long configurationId = null;
        WintreData.Tracker tracker = null;

        try {
            event = throttler.getEventLogger();
            event.schedule.STARTED();

            try {
                event.schedule.FETCHING_DATA_FROM_DB();
                boolean enabled;
                // checkBandwidthEnabled signals "disabled" by throwing APIException. That leaves
                // completeDetail empty and routes the run to the limiting-off branch below.
                try {
                    BwThrottlingService.checkBandwidthEnabled();
                    enabled = true;
                } catch (APIException e) {
                    enabled = false;
                }

                if (enabled) {
                    completeDetail = Optional.of(BwThrottlingService.getCompleteDetail(true, true, false));
                }

                WintreAlerts.showOrHideAlerts(event);
            } catch (Exception ex) {
                tracker = event.schedule.ERROR_FETCHING_DATA_FROM_DB(ex);
                // configurationId is still null here, so the finally block writes no status and
                // books no next run.
                return FAILED;
            }

            tracker = event.schedule.throttlingEnabled.APPLYING_PROFILE(completeDetail);
            BwConfiguration configuration = completeDetail.map(cd -> cd.bandwidthConfiguration).orElse(null);

            // From here on the finally block writes an applied status for this configuration,
            // whether the run succeeds or fails.
            if (configuration != null) { configurationId = configuration.configurationId; }

            // Bandwidth Configuration Section
            if(configuration != null && configuration.isBandwidthControlEnabled) {
                event.schedule.THROTTLING_ENABLED(configuration.allocationType);

                // Worked example: a current bandwidth of 80 Mbps becomes 80/8 = 10 MBps, which the
                // next line converts to KBps.
                Bandwidth outgoingBandwidth = new Bandwidth(new Fraction(completeDetail.get().currentBandwidth.bandwidth.intValue()).divide(8L), Bandwidth.UNIT.MBPS); // convert Mbps to MBps
                outgoingBandwidth = outgoingBandwidth.convert(Bandwidth.UNIT.KBPS); // convert MBps to KBps

                event.schedule.ALLOCATING_BANDWIDTH(outgoingBandwidth);

                // Update allocation bandwidth on Wintre Configuration
                throttler.getConfiguration().getConstants().setAllocatedBandwidth(outgoingBandwidth);

                // The allocation is stored on the throttler's configuration before the bargainer
                // is fetched and the profile is applied from that same configuration.
                throttler.getConfiguration().enableBandwidthThrottlingInUI();
            } else {
                // Reached both when bandwidth control is switched off and when the enabled check
                // failed, since configuration is then null.
                event.schedule.TURNING_OFF_BANDWIDTH_LIMITING();
                throttler.getConfiguration().disableBandwidthThrottlingInUI();
            }

            // Profile Bargaining Section
            event.schedule.throttlingEnabled.BARGAINING_PROFILE();

            WintreProfileBargainer profileBargainer;
            try {
                // A failure here or in applyProfile returns the not-started status. If
                // configurationId was already set, the finally block then records FAILED for it
                // unless that status reports throttling both applied and started.
                profileBargainer = throttler.getConfiguration().getProfileBargainer();
            } catch (Exception ex) {
                event.schedule.throttlingEnabled.PROFILE_BARGAINER_INSTANTIATION_FAILED(ex, tracker);
                return FAILED;
            }

            ApplicableProfiles applicableProfiles = profileBargainer.getProfile(throttler.getConfiguration());

            // Profile applying Section
            try {
                throttler.applyProfile(applicableProfiles);
                event.schedule.throttlingEnabled.APPLIED_PROFILE_SUCCESSFULLY(tracker);
            } catch(Exception ex) {
                event.schedule.throttlingEnabled.ERROR_APPLYING_PROFILE(ex, tracker);
                return FAILED;
            }

            // Configuration Modification Section
            if(throttler.modifyConf()) {
                if(action == WebserverStartAction.START) {
                    status = throttler.forceStartNginx(false);
                } else {
                    status = throttler.forceRestartNginx();
                }

                // Success needs both flags; a started server without throttling applied is logged
                // as a failed modification.
                if(status.isThrottlingApplied && status.isStarted) {
                    event.confModify.SUCCESSFULLY_MODIFIED_AND_RESTARTED(status.durationInMs, action, tracker);
                } else {
                    event.confModify.FAILED_CONF_MODIFICATION(status.durationInMs, status, action, tracker);
                }
            } else {
                event.confModify.UNABLE_TO_MODIFY_SO_STAYING_IN_PREVIOUS_CONFIGURATION(tracker);
            }

            // A next run is booked only while bandwidth control is enabled; with it off, this run
            // books none.
            isScheduleNext = configuration != null && configuration.isBandwidthControlEnabled;
            isSchedulerRanWithoutException = true;
        } catch (Exception ex) {
            event.schedule.FAILED_THROTTLING(ex, tracker);
            return status;
        } finally {
            // 	Updating Status to database
            try {
                // SUCCESS is written only for a non-default detail, while FAILED is written for
                // any configuration whose run did not both apply throttling and start. A default
                // detail that succeeds leaves the stored status unchanged. A failing write is
                // logged and does not stop the scheduling below.
                if (configurationId != null) {
                    if (status.isThrottlingApplied && status.isStarted) {
                        if (completeDetail.isPresent() && !completeDetail.get().isDefault()) {
                            WintreData.Configuration.updateAppliedStatus(configurationId, AppliedStatus.SUCCESS);
                            event.confModify.SUCCESSFULLY_APPLIED_THROTTLING(configurationId);
                        }
                    } else {
                        WintreData.Configuration.updateAppliedStatus(configurationId, AppliedStatus.FAILED);
                        event.confModify.FAILED_APPLYING_THROTTLING(configurationId);
                    }
                }
            } catch (Exception e) {
                event.confModify.EXCEPTION_IN_UPDATING_STATUS(configurationId, e);
            }

            // Scheduling to Next Day/Time Section
            if (isScheduleNext && isSchedulerRanWithoutException) {
                // isScheduleNext implies a non-null configuration, so completeDetail is present
                // whenever this runs.
                completeDetail.ifPresent(cd -> scheduleNext(cd.bandwidthConfiguration.configurationType, cd.bandwidthConfiguration.userProfiles));
            }

            event.schedule.ENDED();
        }

        return status;
    }

    /**
     * Logs to the static event of the last throttle run.
     */
    public static void scheduleNext(ConfigurationType cType, Set<BwUserProfile> userProfile) {
        scheduleNext(event, cType, userProfile);
    }

    public static void scheduleNext(EventLogger event, ConfigurationType cType, Set<BwUserProfile> userProfile) {
        // Measures distances from the current date and time.
        scheduleNext(event, cType, userProfile, new CurrentDateTime());
    }

    /**
     * Picks the nearest upcoming boundary. The mandatory minute on its next occurrence day is the
     * starting candidate; then every start and end time of each slot, on each day of each profile,
     * is measured from currentDT, and any closer one replaces it. Synchronized, so concurrent
     * calls run one at a time.
     */
    public static synchronized void scheduleNext(EventLogger event, ConfigurationType cType, Set<BwUserProfile> userProfile, CurrentDateTime currentDT) {
        event.schedule.throttlingEnabled.FINDING_NEXT_SCHEDULE();

        BwUserProfile nearestProfile = null;
        BwUserProfileSlot nearestSlot = null;

        // Without a fault bridge value the mandatory minute defaults to 1.
        int mandatoryMin = FaultBridgeFetcher.get().mandatoryMin.orElse(1);
        Day mandatoryDay = Day.nextOccurrenceDay(mandatoryMin);

        Day nearestDay = mandatoryDay;
        int nearestTimeInMinute = mandatoryMin;
        long nearestDistance = currentDT.difference(mandatoryDay, mandatoryMin);

        Scheduler scheduler;
        // Scheduler used when the mandatory minute wins: THROTTLING if the fault bridge forces
        // restarts there or the configuration is AUTOMATIC, otherwise BW_UPDATE. Any winning slot
        // boundary switches it to THROTTLING.
        if(FaultBridgeFetcher.get().alwaysRestartAtMandatoryMin.orElse(false)) {
            scheduler = Scheduler.THROTTLING;
        } else {
            scheduler = cType == ConfigurationType.AUTOMATIC ? Scheduler.THROTTLING : Scheduler.BW_UPDATE;
        }

        if(userProfile != null) {
            for (BwUserProfile profile : userProfile) {
                for (Day day : profile.days) {
                    for (BwUserProfileSlot slot : profile.timeSlots) {
                        long distanceFrom = currentDT.difference(day, slot.fromTimeInMinute());
                        long distanceTo = currentDT.difference(day, slot.toTimeInMinute());

                        // Example: distanceFrom 120 and distanceTo 30 give isFrom false and
                        // distance 30, so the slot's end time becomes the candidate; equal
                        // distances also pick the end.
                        boolean isFrom = distanceFrom < distanceTo;
                        long distance = Math.min(distanceFrom, distanceTo);

                        // On a tie with the current nearest, only a start boundary takes over, so
                        // a slot start at the same distance as the mandatory minute wins over it.
                        if (distance < nearestDistance || (distance == nearestDistance && isFrom)) {
                            nearestProfile = profile;
                            nearestDay = day;
                            nearestSlot = slot;
                            nearestDistance = distance;
                            nearestTimeInMinute = isFrom ? slot.fromTimeInMinute() : slot.toTimeInMinute();

                            scheduler = Scheduler.THROTTLING;
                        }
                    }
                }
            }
        }

        // nearestProfile and nearestSlot stay null when no boundary is closer than the mandatory
        // minute.
        event.schedule.SCHEDULE_PROFILE_CHOOSED(nearestProfile, nearestDay, nearestSlot, nearestDistance, nearestTimeInMinute);
        BwScheduleUtil.createSchedule(nearestDay, nearestTimeInMinute, scheduler, event);
    }
}
