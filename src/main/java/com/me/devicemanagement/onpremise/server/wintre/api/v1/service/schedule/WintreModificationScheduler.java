/*
 * Runs as a framework job that decides whether to run the full throttler ahead of its normal time.
 * isModified goes through its gates in order: instance present, settings enabled in validation
 * values, limiting switch not OFF, control enabled in the stored configuration, next run beyond
 * the catch-up window, and a change check against the catch-up threshold. It returns false at the
 * first gate that fails or on any exception. schedule queues this job catchupAfterSeconds from now
 * through BwScheduleUtil.scheduleAfter.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.schedule;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwValidationValues;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.Wintre;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.conf.BW_LIMITING_SWITCH;

import java.util.Properties;

/**
 * Checks for modification and runs WintreScheduledThrottler if modification is detected
 */
public class WintreModificationScheduler implements SchedulerExecutionInterface {
	public void executeTask(Properties props) {
		executeTask();
	}

	public static void executeTask() {
		EventLogger event = WintreInstances.AppServerInstance.getEventLogger();
		// The stamp comes before the check, so a run that decides to skip still counts for the
		// missed-schedule check.
		BwScheduleUtil.schedulerRunning();

		if (isModified()) {
			// The throttler runs synchronously within this job.
			WintreScheduledThrottler.executeTask();
		} else {
			event.modified.MODIFICATION_SCHEDULER_SKIPPED();
		}
	}

	public static boolean isModified() {
		EventLogger event = WintreInstances.AppServerInstance.getEventLogger();
		try {
			if (!WintreInstances.AppServerInstance.hasInstance()) {
				event.modified.INSTANCE_NOT_PRESENT();
				return false;
			}

			if (!WintreData.ValidationValues.get(event).isBandwidthSettingsEnabled) {
				event.modified.DISABLED_MANUALLY_DEFAULT_CONF();
				return false;
			}

			Wintre throttler = WintreInstances.AppServerInstance.getInstance();
			if (throttler.getConfiguration().getConstants().getBandwidthLimiting() == BW_LIMITING_SWITCH.OFF) {
				event.modified.DISABLED_MANUALLY_MAIN_CONF_XML();
				return false;
			}

			boolean isEnabledInUI = WintreData.Configuration.get().map(c -> c.isBandwidthControlEnabled).orElse(false);
			if (!isEnabledInUI) {
				event.modified.DISABLED_IN_UI();
				return false;
			}

			BwValidationValues validationValues = WintreData.ValidationValues.get(event);
			// With catchupAfterSeconds of 120, nextRequiredTime is now plus 120000 ms.
			long nextRequiredTime = System.currentTimeMillis() + (validationValues.catchupAfterSeconds * 1000L);
			// If the next run is 300 seconds away, it lies past the 120-second window, so the
			// check goes on. If it is 60 seconds away, this returns false and leaves the normal
			// run to do the work. With no job queued, the result is true.
			boolean isScheduleRequired = BwScheduleUtil.getNextScheduledTime().map((time) -> nextRequiredTime < time).orElse(true);
			if (!isScheduleRequired) {
				return false; // schedule is lying on normal time, only schedule if delayed
			}

			// This overload checks for a change against the catch-up threshold instead of the
			// default used by MinBWUpdateScheduler.
			if (validationValues.requiredValuesClass.isDSorAgentChanged(event, validationValues.catchupThreshold)) {
				return true;
			} else {
				event.modified.NO_MAJOR_CHANGE_IN_AGENT_OR_DS();
				return false;
			}
		} catch (Exception ex) {
			event.modified.EXCEPTION_WHILE_CHECKING_MODIFICATION(ex);
			// An exception counts as no modification, so executeTask skips the throttler.
			return false;
		}
	}

	/**
	 * Schedules modification scheduler after the configured catch-up seconds
	 */
	public static void schedule() {
		EventLogger event = WintreInstances.AppServerInstance.getEventLogger();
		BwValidationValues validationValues = WintreData.ValidationValues.get(event);
		// scheduleAfter stops every job first, so this replaces any queued THROTTLING or BW_UPDATE
		// run.
		BwScheduleUtil.scheduleAfter(event, validationValues.catchupAfterSeconds, Scheduler.MODIFICATION);
	}

}
