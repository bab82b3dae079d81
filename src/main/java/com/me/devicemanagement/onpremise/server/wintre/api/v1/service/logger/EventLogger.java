/*
 * Gives each named event of the module its own method, reached through nested group objects such
 * as event.schedule.throttlingEnabled, and sends every call to log. Events that touch the apply
 * record go through track, which runs a recording against WintreData.Tracker.
 * ERROR_FETCHING_DATA_FROM_DB and APPLYING_PROFILE return the tracker for one run, and callers
 * pass it on to that run's success, webserver and failure events. Those later events expect that
 * tracker. A null one leads only to a FAILED_TO_TRACK line, except in failed, which then records
 * the failure as untraceable.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger;

import com.me.devicemanagement.framework.utility.log.LoggerX;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.CompleteDetail;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.AllocationType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.SlotMatchType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WebserverStartAction;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WebserverStartedStatus;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.exception.InvalidWintreConfigException;

import java.util.Arrays;
import java.util.Optional;

/**
 * Every event of the module, grouped as the callers name them. Each event logs one line through
 * the LoggerX; the ones that take or return a tracker also record the apply attempt in
 * BandwidthConfigurationLog. A failure to record is logged and never thrown.
 */
public class EventLogger {

  /**
   * Shared by every group object, since the inner classes reach it through their enclosing
   * EventLogger.
   */
  private final LoggerX logger;

  /**
   * The group objects are built for each EventLogger, so every group writes through this
   * instance's logger.
   */
  public final Initialization initialization = new Initialization();
  public final Schedule schedule = new Schedule();
  public final ConfModify confModify = new ConfModify();
  public final WebserverActions webserverActions = new WebserverActions();
  public final DataActions dataActions = new DataActions();
  public final EventDataEvents eventData = new EventDataEvents();
  public final Modified modified = new Modified();
  public final MinBwUpdate minBwUpdate = new MinBwUpdate();
  public final FaultBridge faultBridge = new FaultBridge();
  public final Alert alert = new Alert();
  public final Api api = new Api();

  /**
   * The logger is the only outside dependency; each nested group writes through it.
   */
  public EventLogger(LoggerX logger) {
    this.logger = logger;
  }

  /**
   * Logs "EVENT | arg, arg". An exception among the arguments is logged with its stack trace.
   */
  private void log(String name, Object... args) {
    // For example, log("X", 5, "a") writes "X | [5, a]". deepToString also expands nested arrays,
    // and a call with no arguments writes just "X".
    String line = name + (args.length == 0 ? "" : " | " + Arrays.deepToString(args));
    // Only the first Throwable is attached as the stack trace. The exception's text still appears
    // in the line, and its presence alone moves the level from info to warning.
    Optional<Throwable> ex = Arrays.stream(args).filter(Throwable.class::isInstance).map(Throwable.class::cast).findFirst();
    if (ex.isPresent()) {
      logger.warning(line, ex.get());
    } else {
      logger.info(line);
    }
  }

  /**
   * Lets a recording step throw checked exceptions, which a plain Supplier could not.
   */
  private interface Recording {
    WintreData.Tracker record() throws Exception;
  }

  /**
   * Returns the recording's tracker, or null when it throws. The Exception is logged as
   * FAILED_TO_TRACK_ plus the name and never reaches the caller.
   */
  private WintreData.Tracker track(String name, Recording recording) {
    try {
      return recording.record();
    } catch (Exception ex) {
      log("FAILED_TO_TRACK_" + name, ex);
      return null;
    }
  }

  /**
   * With no tracker the failure is recorded as untraceable.
   */
  private void failed(WintreData.Tracker tracker, ApplyStatus status, Exception ex) {
    // The status name becomes the log suffix, for example FAILED_TO_TRACK_ERROR_APPLYING_PROFILE.
    track(status.name(), () -> {
      // On this path the status argument is not recorded; only a reason built from ex is.
      if (tracker == null) {
        WintreData.Tracker.untraceablyFailedApplying(new ApplyFailedReason(ex));
      } else if (ex == null) {
        tracker.failedApplying(status);
      } else {
        tracker.failedApplying(status, new ApplyFailedReason(ex));
      }
      // The returned value only satisfies the Recording signature; failed discards it.
      return tracker;
    });
  }

  /**
   * Logged directly on EventLogger rather than under a group.
   */
  public void STATE_SHOULD_NOT_BE(Object... a) { log("STATE_SHOULD_NOT_BE", a); }

  /**
   * Start-up and configuration-reading events; its nested groups cover failures, start-up success,
   * profile setup and group creation.
   */
  public class Initialization {
    public final Failed failed = new Failed();
    public final Success success = new Success();
    public final Profile profile = new Profile();
    public final MajorGroup majorGroup = new MajorGroup();
    public final MinorGroup minorGroup = new MinorGroup();
    public final AgentGroup agentGroup = new AgentGroup();

    /**
     * Plain events pass their arguments unchanged, so including a caught exception among them logs
     * the line at warning level with its stack trace.
     */
    public void INITIALIZING_ACTION(Object... a) { log("INITIALIZING_ACTION", a); }
    public void GOING_TO_READ_MAIN_CONF(Object... a) { log("GOING_TO_READ_MAIN_CONF", a); }
    public void SUCCESSFULLY_READ_MAIN_XML(Object... a) { log("SUCCESSFULLY_READ_MAIN_XML", a); }
    public void PRODUCT_NOT_ALLOWED(Object... a) { log("PRODUCT_NOT_ALLOWED", a); }
    public void INITIALIZATION_STARTED(Object... a) { log("INITIALIZATION_STARTED", a); }
    public void INITIALIZATION_SKIPPED(Object... a) { log("INITIALIZATION_SKIPPED", a); }
    public void THROTTLING_MAIN_CONF(Object... a) { log("THROTTLING_MAIN_CONF", a); }
    public void ERROR_INITIALIZING_LOCAL_WINTRE(Object... a) { log("ERROR_INITIALIZING_LOCAL_WINTRE", a); }
    public void ERROR_REINITIALIZING_LOCAL_WINTRE(Object... a) { log("ERROR_REINITIALIZING_LOCAL_WINTRE", a); }
    public void UNABLE_TO_RESTORE_CONF_AND_PARTIAL_SHUTDOWN(Object... a) { log("UNABLE_TO_RESTORE_CONF_AND_PARTIAL_SHUTDOWN", a); }
    public void WINTRE_CONF_CONSTRUCTOR_CALLED(Object... a) { log("WINTRE_CONF_CONSTRUCTOR_CALLED", a); }
    public void READING_MODULE_XML(Object... a) { log("READING_MODULE_XML", a); }

    public class Failed {
      public void CANT_READ_CONFIGURATION_XML(Object... a) { log("CANT_READ_CONFIGURATION_XML", a); }
      public void FAILED_INITIALIZATION(Object... a) { log("FAILED_INITIALIZATION", a); }
      public void UNABLE_TO_APPLY_THROTTLING(Object... a) { log("UNABLE_TO_APPLY_THROTTLING", a); }
    }

    public class Success {
      public void THROTTLING_APPLIED_ONSTART(Object... a) { log("THROTTLING_APPLIED_ONSTART", a); }
    }

    public class Profile {
      public final Major major = new Major();

      public void APPLYING(Object... a) { log("APPLYING_PROFILES", a); }
      public void LIMITS_SET(Object... a) { log("GROUP_LIMITS_SET", a); }

      public class Major {
        public void ADDING(Object... a) { log("ADDING_MAJOR_PROFILE", a); }
      }
    }

    public class MajorGroup {
      public void CREATING_MAJOR_GROUP(Object... a) { log("CREATING_MAJOR_GROUP", a); }
      public void CREATED_MAJOR_GROUP(Object... a) { log("CREATED_MAJOR_GROUP", a); }

      /**
       * Logs the event and returns the exception instead of throwing it, so the caller writes
       * throw on the returned value and the log line comes first. Because ex is among the
       * arguments, the line is a warning.
       */
      public InvalidWintreConfigException MAJOR_GROUP_ALREADY_EXISTS_CREATION_FAILED(String name, Exception ex) {
        log("MAJOR_GROUP_ALREADY_EXISTS_CREATION_FAILED", name, ex);
        return new InvalidWintreConfigException("Major group already exists : " + name, ex);
      }
    }

    public class MinorGroup {
      public void CREATING_MINOR_GROUP(Object... a) { log("CREATING_MINOR_GROUP", a); }
      public void CREATED_MINOR_GROUP(Object... a) { log("CREATED_MINOR_GROUP", a); }

      /**
       * Uses the same log-then-return pattern, but no cause is passed, so the line is logged at
       * info level.
       */
      public InvalidWintreConfigException MINOR_GROUP_ALREADY_EXISTS_CREATION_FAILED(String name, String parentName) {
        log("MINOR_GROUP_ALREADY_EXISTS_CREATION_FAILED", name, parentName);
        return new InvalidWintreConfigException("Minor group " + name + " already exists in " + parentName);
      }
    }

    public class AgentGroup {
      /**
       * Also logs at info level and returns the exception for the caller to throw.
       */
      public InvalidWintreConfigException AGENT_GROUP_ALREADY_AVAILABLE(String newGroup, String existingGroup) {
        log("AGENT_GROUP_ALREADY_AVAILABLE", newGroup, existingGroup);
        return new InvalidWintreConfigException("Agents of " + newGroup + " are already in agent group " + existingGroup);
      }
    }
  }

  public class Schedule {
    public final ThrottlingEnabled throttlingEnabled = new ThrottlingEnabled();

    /**
     * The short name is written with a prefix, so this line differs from MinBwUpdate.STARTED,
     * which writes MIN_BW_UPDATE_STARTED.
     */
    public void STARTED(Object... a) { log("SCHEDULE_STARTED", a); }
    public void ENDED(Object... a) { log("SCHEDULE_ENDED", a); }
    public void FETCHING_DATA_FROM_DB(Object... a) { log("FETCHING_DATA_FROM_DB", a); }
    public void THROTTLING_ENABLED(Object... a) { log("THROTTLING_ENABLED", a); }
    public void ALLOCATING_BANDWIDTH(Object... a) { log("ALLOCATING_BANDWIDTH", a); }
    public void TURNING_OFF_BANDWIDTH_LIMITING(Object... a) { log("TURNING_OFF_BANDWIDTH_LIMITING", a); }
    public void NOT_INITIALIZED_SKIPPING_MIN_BW_SCHEDULER(Object... a) { log("NOT_INITIALIZED_SKIPPING_MIN_BW_SCHEDULER", a); }
    public void NOT_INITIALIZED_SKIPPING_WINTRE_SCHEDULED_THROTTLER(Object... a) { log("NOT_INITIALIZED_SKIPPING_WINTRE_SCHEDULED_THROTTLER", a); }
    public void SCHEDULE_PROFILE_CHOOSED(Object... a) { log("SCHEDULE_PROFILE_CHOOSED", a); }
    public void SCHEDULING_AT(Object... a) { log("SCHEDULING_AT", a); }
    public void STOPPING_SCHEDULER(Object... a) { log("STOPPING_SCHEDULER", a); }
    public void DELETING_SCHEDULER(Object... a) { log("DELETING_SCHEDULER", a); }
    public void WILL_CHECK_AFTER_DELAY(Object... a) { log("WILL_CHECK_AFTER_DELAY", a); }
    public void CANCELLING_FUTURE_CHECKUP_TASK(Object... a) { log("CANCELLING_FUTURE_CHECKUP_TASK", a); }
    public void FUTURE_CHECKUP_TASK_STARTED(Object... a) { log("FUTURE_CHECKUP_TASK_STARTED", a); }
    public void CHECKING_IF_SCHEDULER_RAN_SUCCESSFULLY(Object... a) { log("CHECKING_IF_SCHEDULER_RAN_SUCCESSFULLY", a); }
    public void SCHEDULER_MISSED_TO_EXECUTE_SO_EXECUTING_AGAIN(Object... a) { log("SCHEDULER_MISSED_TO_EXECUTE_SO_EXECUTING_AGAIN", a); }

    /**
     * Opens a pre-apply error row, since the data to apply could not be read.
     */
    public WintreData.Tracker ERROR_FETCHING_DATA_FROM_DB(Exception ex) {
      log("ERROR_FETCHING_DATA_FROM_DB", ex);
      // Returns null if the row cannot be recorded; if that null is passed on to
      // FAILED_THROTTLING, the failure is recorded as untraceable.
      return track("PRE_APPLY_ERROR", () -> WintreData.Tracker.preApplyingError(new ApplyFailedReason(ex)));
    }

    public void FAILED_THROTTLING(Exception ex, WintreData.Tracker tracker) {
      log("FAILED_THROTTLING", ex);
      // With a tracker, EXCEPTION_OCCURRED is recorded with ex as the reason.
      failed(tracker, ApplyStatus.EXCEPTION_OCCURRED, ex);
    }

    /**
     * Events of one scheduled apply. APPLYING_PROFILE opens the row, and its tracker then goes to
     * APPLIED_PROFILE_SUCCESSFULLY or to one of the failure events.
     */
    public class ThrottlingEnabled {
      public void BARGAINING_PROFILE(Object... a) { log("BARGAINING_PROFILE", a); }
      public void FINDING_NEXT_SCHEDULE(Object... a) { log("FINDING_NEXT_SCHEDULE", a); }

      /**
       * Opens the log row that fits what is about to be applied.
       */
      public WintreData.Tracker APPLYING_PROFILE(Optional<CompleteDetail> completeDetail) {
        // Logs only the bandwidth in force, or null when there is no detail; the full detail goes
        // into the tracker row.
        log("APPLYING_PROFILE", completeDetail.map(cd -> cd.currentBandwidth.bandwidth).orElse(null));
        return track("APPLYING_PROFILE", () -> {
          // Cases are checked in order: no detail, control disabled, all-days allocation, matched
          // slot, then specific days with no slot. For example, specific days with
          // SLOT_IN_SPECIFIC_DAYS, slot 42 and 20 Mbps open applyingSlot(configurationId, 42, 20).
          if (completeDetail.isEmpty()) {
            return WintreData.Tracker.applyingNoConfiguration();
          }
          var configuration = completeDetail.get().bandwidthConfiguration;
          var current = completeDetail.get().currentBandwidth;
          // The disabled check comes first, so a disabled configuration is recorded as disabled
          // whatever its allocation type.
          if (!configuration.isBandwidthControlEnabled) {
            return WintreData.Tracker.applyingDisabled(configuration.configurationId);
          }
          if (configuration.allocationType == AllocationType.ALL_DAYS) {
            return WintreData.Tracker.applyingAllDay(configuration.configurationId, current.bandwidth);
          }
          // matchedSlotId is read only on a slot match. NO_SLOT_IN_SPECIFIC_DAYS, or ALL_DAYS
          // under a specific-days allocation, falls through to applyingNoSlot.
          if (current.matchType == SlotMatchType.SLOT_IN_SPECIFIC_DAYS) {
            return WintreData.Tracker.applyingSlot(configuration.configurationId, current.matchedSlotId, current.bandwidth);
          }
          return WintreData.Tracker.applyingNoSlot(configuration.configurationId, current.bandwidth);
        });
      }

      /**
       * Each failure event logs at warning level, since ex is an argument, and then records its
       * own ApplyStatus through failed.
       */
      public void PROFILE_BARGAINER_INSTANTIATION_FAILED(Exception ex, WintreData.Tracker tracker) {
        log("PROFILE_BARGAINER_INSTANTIATION_FAILED", ex);
        failed(tracker, ApplyStatus.FAILED_GETTING_PROFILE_BARGAINER, ex);
      }

      public void ERROR_APPLYING_PROFILE(Exception ex, WintreData.Tracker tracker) {
        log("ERROR_APPLYING_PROFILE", ex);
        failed(tracker, ApplyStatus.ERROR_APPLYING_PROFILE, ex);
      }

      public void APPLIED_PROFILE_SUCCESSFULLY(WintreData.Tracker tracker) {
        log("APPLIED_PROFILE_SUCCESSFULLY");
        // A null tracker makes successfullyApplied throw a NullPointerException, which track turns
        // into a FAILED_TO_TRACK_SUCCESSFULLY_APPLIED line.
        track("SUCCESSFULLY_APPLIED", () -> {
          tracker.successfullyApplied();
          return tracker;
        });
      }
    }
  }

  /**
   * Events around changing the webserver configuration in one apply. The methods that take a
   * tracker add the webserver outcome and its duration to the row opened earlier.
   */
  public class ConfModify {
    public void PRE_CHECK_BEFORE_MODIFICATION(Object... a) { log("PRE_CHECK_BEFORE_MODIFICATION", a); }
    public void FAILED_RESTORING_WEBSERVER_CONF(Object... a) { log("FAILED_RESTORING_WEBSERVER_CONF", a); }
    public void SUCCESSFULLY_APPLIED_THROTTLING(Object... a) { log("SUCCESSFULLY_APPLIED_THROTTLING", a); }
    public void FAILED_APPLYING_THROTTLING(Object... a) { log("FAILED_APPLYING_THROTTLING", a); }
    public void EXCEPTION_IN_UPDATING_STATUS(Object... a) { log("EXCEPTION_IN_UPDATING_STATUS", a); }
    public void BACKED_UP_WEBSERVER_CONF(Object... a) { log("BACKED_UP_WEBSERVER_CONF", a); }
    public void RESTORED_WEBSERVER_CONF(Object... a) { log("RESTORED_WEBSERVER_CONF", a); }
    public void MODIFIED_WEBSERVER_CONF(Object... a) { log("MODIFIED_WEBSERVER_CONF", a); }
    public void UNABLE_TO_MODIFY_WEBSERVER_CONF(Object... a) { log("UNABLE_TO_MODIFY_WEBSERVER_CONF", a); }

    public void SUCCESSFULLY_MODIFIED_AND_RESTARTED(int durationInMs, WebserverStartAction action, WintreData.Tracker tracker) {
      log("SUCCESSFULLY_MODIFIED_AND_RESTARTED", durationInMs, action);
      // Both start and restart are recorded under the one name WEBSERVER_SUCCESS.
      track("WEBSERVER_SUCCESS", () -> {
        // Any action other than START counts as a restart here.
        if (action == WebserverStartAction.START) {
          tracker.successStartingWebserver(durationInMs);
        } else {
          tracker.successRestartingWebserver(durationInMs);
        }
        return tracker;
      });
    }

    public void FAILED_CONF_MODIFICATION(int durationInMs, WebserverStartedStatus status, WebserverStartAction action, WintreData.Tracker tracker) {
      log("FAILED_CONF_MODIFICATION", durationInMs, status, action);
      // The status is checked in priority order: a started webserver wins over applied throttling.
      // For example, a restart with isStarted false and isThrottlingApplied true gives
      // APPLIED_THROTTLING_BUT_UNABLE_TO_RESTART.
      boolean start = action == WebserverStartAction.START;
      // Assigned exactly once on each branch, so it stays effectively final and the tracking
      // lambda below can capture it.
      WebserverTrackingStatus trackingStatus;
      if (status.isStarted) {
        trackingStatus = start ? WebserverTrackingStatus.STARTED_BUT_FAILED_THROTTLING : WebserverTrackingStatus.RESTARTED_BUT_FAILED_THROTTLING;
      } else if (status.isThrottlingApplied) {
        trackingStatus = start ? WebserverTrackingStatus.APPLIED_THROTTLING_BUT_UNABLE_TO_START : WebserverTrackingStatus.APPLIED_THROTTLING_BUT_UNABLE_TO_RESTART;
      } else {
        trackingStatus = start ? WebserverTrackingStatus.UNABLE_TO_START_AND_APPLY_THROTTLING : WebserverTrackingStatus.UNABLE_TO_RESTART_AND_APPLY_THROTTLING;
      }
      track("WEBSERVER_FAILURE", () -> {
        tracker.failedApplyingToWebserver(trackingStatus, status.shortConsoleText(250), durationInMs);
        return tracker;
      });
    }

    public void UNABLE_TO_MODIFY_SO_STAYING_IN_PREVIOUS_CONFIGURATION(WintreData.Tracker tracker) {
      log("UNABLE_TO_MODIFY_SO_STAYING_IN_PREVIOUS_CONFIGURATION");
      // No exception is passed, so with a tracker the status is recorded without a reason.
      failed(tracker, ApplyStatus.UNABLE_TO_MODIFY_CONF, null);
    }
  }

  public class WebserverActions {
    /**
     * Plain logging events for webserver start, stop, restart and shutdown steps; none of them
     * touches the tracker.
     */
    public void START_WEBSERVER(Object... a) { log("START_WEBSERVER", a); }
    public void STOP_WEBSERVER(Object... a) { log("STOP_WEBSERVER", a); }
    public void IS_WEBSERVER_RUNNING(Object... a) { log("IS_WEBSERVER_RUNNING", a); }
    public void IS_WEBSERVER_CONF_VALID(Object... a) { log("IS_WEBSERVER_CONF_VALID", a); }
    public void STOPPING_WEBSERVER_LITE_FOR_QUICK_RESTART(Object... a) { log("STOPPING_WEBSERVER_LITE_FOR_QUICK_RESTART", a); }
    public void STOPPING_WEBSERVER_FORCED_FOR_QUICK_RESTART(Object... a) { log("STOPPING_WEBSERVER_FORCED_FOR_QUICK_RESTART", a); }
    public void STARTING_WEBSERVER_LITE_FOR_QUICK_RESTART(Object... a) { log("STARTING_WEBSERVER_LITE_FOR_QUICK_RESTART", a); }
    public void WEBSERVER_NOT_RUNNING_IN_LITE_CHECK(Object... a) { log("WEBSERVER_NOT_RUNNING_IN_LITE_CHECK", a); }
    public void EXCEPTION_IN_QUICK_RESTARTING_NGINX(Object... a) { log("EXCEPTION_IN_QUICK_RESTARTING_NGINX", a); }
    public void EXCEPTION_IN_STARTING_WEBSERVER(Object... a) { log("EXCEPTION_IN_STARTING_WEBSERVER", a); }
    public void STARTED_WEBSERVER_AFTER_THROTTLING(Object... a) { log("STARTED_WEBSERVER_AFTER_THROTTLING", a); }
    public void UNABLE_TO_START_WEBSERVER_AFTER_THROTTLING(Object... a) { log("UNABLE_TO_START_WEBSERVER_AFTER_THROTTLING", a); }
    public void NGINX_CONF_INVALID(Object... a) { log("NGINX_CONF_INVALID", a); }
    public void STARTED_WEBSERVER_AFTER_RESTORE(Object... a) { log("STARTED_WEBSERVER_AFTER_RESTORE", a); }
    public void SUCCESSFULLY_STOPPED_WEBSERVER(Object... a) { log("SUCCESSFULLY_STOPPED_WEBSERVER", a); }
    public void UNABLE_TO_STOP_WEBSERVER(Object... a) { log("UNABLE_TO_STOP_WEBSERVER", a); }
    public void EXCEPTION_IN_VALIDATING_AND_STOPPING_WEBSERVER(Object... a) { log("EXCEPTION_IN_VALIDATING_AND_STOPPING_WEBSERVER", a); }
    public void EXCEPTION_WHILE_RESTARTING_WEBSERVER(Object... a) { log("EXCEPTION_WHILE_RESTARTING_WEBSERVER", a); }
    public void QUICK_RESTARTING_WEBSERVER(Object... a) { log("QUICK_RESTARTING_WEBSERVER", a); }
    public void WEBSERVER_NOT_RUNNING(Object... a) { log("WEBSERVER_NOT_RUNNING", a); }
    public void TIME_TAKEN(Object... a) { log("TIME_TAKEN", a); }
    public void EXCEPTION_WHILE_FORCE_RESTARTING_WEBSERVER(Object... a) { log("EXCEPTION_WHILE_FORCE_RESTARTING_WEBSERVER", a); }
    public void PARTIAL_SHUTDOWN_SUCCESSFULLY_DONE(Object... a) { log("PARTIAL_SHUTDOWN_SUCCESSFULLY_DONE", a); }
    public void UNABLE_TO_DO_PARTIAL_SHUTDOWN(Object... a) { log("UNABLE_TO_DO_PARTIAL_SHUTDOWN", a); }
    public void FULL_SHUTDOWN_SUCCESSFULLY_DONE(Object... a) { log("FULL_SHUTDOWN_SUCCESSFULLY_DONE", a); }
    public void UNABLE_TO_DO_FULL_SHUTDOWN(Object... a) { log("UNABLE_TO_DO_FULL_SHUTDOWN", a); }
  }

  public class DataActions {
    /**
     * Events of reading and writing the settings values; like the other plain groups, they only
     * log.
     */
    public void EXPECTED_WARNING_BANDWIDTH_PROP_NOT_PRESENT(Object... a) { log("EXPECTED_WARNING_BANDWIDTH_PROP_NOT_PRESENT", a); }
    public void EXPECTED_WARNING_BANDWIDTH_TYPE_PROP_NOT_PRESENT(Object... a) { log("EXPECTED_WARNING_BANDWIDTH_TYPE_PROP_NOT_PRESENT", a); }
    public void ERROR_FETCHING_VALIDATION_VALUES(Object... a) { log("ERROR_FETCHING_VALIDATION_VALUES", a); }
    public void ERROR_FETCHING_FAULT_BRIDGE_VALUES(Object... a) { log("ERROR_FETCHING_FAULT_BRIDGE_VALUES", a); }
    public void UPDATING_MIN_REQ_BANDWIDTH(Object... a) { log("UPDATING_MIN_REQ_BANDWIDTH", a); }
    public void ERROR_UPDATING_MIN_REQ_BANDWIDTH_IN_FILE(Object... a) { log("ERROR_UPDATING_MIN_REQ_BANDWIDTH_IN_FILE", a); }
    public void UPDATING_WARN_MIN_REQ_BANDWIDTH(Object... a) { log("UPDATING_WARN_MIN_REQ_BANDWIDTH", a); }
    public void ERROR_UPDATING_WARN_MIN_REQ_BANDWIDTH_IN_FILE(Object... a) { log("ERROR_UPDATING_WARN_MIN_REQ_BANDWIDTH_IN_FILE", a); }
    public void ALREADY_CLEARED_WARN_MIN_REQ_BANDWIDTH(Object... a) { log("ALREADY_CLEARED_WARN_MIN_REQ_BANDWIDTH", a); }
    public void CLEARING_WARN_MIN_REQ_BANDWIDTH(Object... a) { log("CLEARING_WARN_MIN_REQ_BANDWIDTH", a); }
    public void ERROR_CLEARING_WARN_MIN_REQ_BANDWIDTH_IN_FILE(Object... a) { log("ERROR_CLEARING_WARN_MIN_REQ_BANDWIDTH_IN_FILE", a); }
    public void UPDATING_METRACK_EXPIRE_TIME(Object... a) { log("UPDATING_METRACK_EXPIRE_TIME", a); }
    public void ERROR_UPDATING_METRACK_EXPIRE_TIME(Object... a) { log("ERROR_UPDATING_METRACK_EXPIRE_TIME", a); }
  }

  public class EventDataEvents {
    public void UNEXPECTED_END_TIME_ALREADY_PRESENT(Object... a) { log("UNEXPECTED_END_TIME_ALREADY_PRESENT", a); }
    /**
     * A caught exception passed here is logged with its stack trace at warning level.
     */
    public void EXCEPTION_STORING_EVENT_IN_FILE(Object... a) { log("EXCEPTION_STORING_EVENT_IN_FILE", a); }
  }

  public class Modified {
    /**
     * Names are written without a prefix, exactly as the method names.
     */
    public void INSTANCE_NOT_PRESENT(Object... a) { log("INSTANCE_NOT_PRESENT", a); }
    public void DISABLED_MANUALLY_DEFAULT_CONF(Object... a) { log("DISABLED_MANUALLY_DEFAULT_CONF", a); }
    public void DISABLED_MANUALLY_MAIN_CONF_XML(Object... a) { log("DISABLED_MANUALLY_MAIN_CONF_XML", a); }
    public void DISABLED_IN_UI(Object... a) { log("DISABLED_IN_UI", a); }
    public void NO_MAJOR_CHANGE_IN_AGENT_OR_DS(Object... a) { log("NO_MAJOR_CHANGE_IN_AGENT_OR_DS", a); }
    public void EXCEPTION_WHILE_CHECKING_MODIFICATION(Object... a) { log("EXCEPTION_WHILE_CHECKING_MODIFICATION", a); }
    public void MODIFICATION_SCHEDULER_SKIPPED(Object... a) { log("MODIFICATION_SCHEDULER_SKIPPED", a); }
    public void DS_OR_AGENT_COUNT_CHECKED(Object... a) { log("DS_OR_AGENT_COUNT_CHECKED", a); }
  }

  public class MinBwUpdate {
    /**
     * The MIN_BW_UPDATE_ prefix keeps these lines apart from the STARTED and ENDED lines of
     * Schedule.
     */
    public void STARTED(Object... a) { log("MIN_BW_UPDATE_STARTED", a); }
    public void COMPLETED(Object... a) { log("MIN_BW_UPDATE_COMPLETED", a); }
    public void FAILED(Object... a) { log("MIN_BW_UPDATE_FAILED", a); }
  }

  public class FaultBridge {
    /**
     * Plain logging events; nothing is recorded in the tracker.
     */
    public void WINTRE_COMPLETELY_DISABLED_DURING_STARTUP(Object... a) { log("WINTRE_COMPLETELY_DISABLED_DURING_STARTUP", a); }
    public void ENABLING_DEBUG_LEVEL_LOG(Object... a) { log("ENABLING_DEBUG_LEVEL_LOG", a); }
    public void ENABLED_DEBUG_LEVEL_LOG(Object... a) { log("ENABLED_DEBUG_LEVEL_LOG", a); }
    public void REVERTING_LOG_LEVEL_TO_INFO(Object... a) { log("REVERTING_LOG_LEVEL_TO_INFO", a); }
  }

  public class Alert {
    public void WARNING_MIN_BW_NOT_PRESENT(Object... a) { log("WARNING_MIN_BW_NOT_PRESENT", a); }
    public void WARNING_MIN_BW_TYPE_NOT_PRESENT(Object... a) { log("WARNING_MIN_BW_TYPE_NOT_PRESENT", a); }
    /**
     * WintreAlerts passes its caught exception here, so a failure to update alerts is logged at
     * warning level with its stack trace.
     */
    public void ERROR_UPDATING_ALERTS(Object... a) { log("ERROR_UPDATING_ALERTS", a); }
  }

  public class Api {
    /**
     * Reached as event.api.ui.
     */
    public final Ui ui = new Ui();

    public class Ui {
      /**
       * Passing the caught exception logs this line at warning level.
       */
      public void EXCEPTION_WHILE_CHECKING_WHETHER_TO_SHOW_BANDWIDTH_SETTINGS(Object... a) { log("EXCEPTION_WHILE_CHECKING_WHETHER_TO_SHOW_BANDWIDTH_SETTINGS", a); }
    }
  }
}
