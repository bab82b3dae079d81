/*
 * Runs as a framework job that refreshes the complete bandwidth detail and the alerts, then queues
 * the next run through WintreScheduledThrottler.scheduleNext. When isDSorAgentChanged reports
 * true, it hands off to the full throttler instead. The static executeTask is also the Runnable
 * that Scheduler.BW_UPDATE holds, so a missed run is replayed through the same path.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.schedule;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.CompleteDetail;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.ConfigurationType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.alert.WintreAlerts;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.userconfiguration.BwThrottlingService;

import java.util.Properties;

public class MinBWUpdateScheduler implements SchedulerExecutionInterface {
	public void executeTask(Properties props) {
		executeTask();
	}

	public static void executeTask() {
		EventLogger event = WintreInstances.AppServerInstance.getEventLogger();

		// The stamp comes before the instance check, so even a skipped run counts as having run
		// for the missed-schedule check.
		BwScheduleUtil.schedulerRunning();

		if (!WintreInstances.AppServerInstance.hasInstance()) {
			event.schedule.NOT_INITIALIZED_SKIPPING_MIN_BW_SCHEDULER();
			return;
		}

		try {
			boolean requiredChanged = WintreData.ValidationValues.get(event).requiredValuesClass.isDSorAgentChanged(event);
			if (requiredChanged) {
				// The full throttler runs in place of this update, and this method returns without
				// queuing a next run itself.
				WintreScheduledThrottler.executeTask();
				return;
			}

			event.minBwUpdate.STARTED();
			CompleteDetail completeDetail = BwThrottlingService.getCompleteDetail(true, false);
			WintreAlerts.showOrHideAlerts(event);

			// The next run is queued here. An exception queues the full throttler at the mandatory
			// minute instead, as the profiles may not be known.
			WintreScheduledThrottler.scheduleNext(event, completeDetail.bandwidthConfiguration.configurationType, completeDetail.bandwidthConfiguration.userProfiles);

			event.minBwUpdate.COMPLETED();
		} catch (Exception ex) {
			event.minBwUpdate.FAILED(ex);
			// The catch also covers an exception from the validation-value or change check above,
			// so every failure still queues a next run.
			WintreScheduledThrottler.scheduleNext(event, ConfigurationType.AUTOMATIC, null);
		}

	}

}
