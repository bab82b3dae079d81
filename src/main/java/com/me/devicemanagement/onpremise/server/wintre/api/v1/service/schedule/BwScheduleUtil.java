/*
 * Keeps track of the single pending one-time bandwidth job and reruns it by hand when the
 * framework scheduler misses it. createSchedule and scheduleAfter both stop every Scheduler job
 * first. They then call Scheduler.schedule, which writes nextScheduledTime and nextScheduleType
 * back into this class's static fields and arms a delayed check. Each job entry point calls
 * schedulerRunning to stamp lastSchedulerRanTime. runSchedulerIfNotRan, called from that delayed
 * check, compares the two times to decide whether to run the job on the spot.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.schedule;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.Day;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.WintreTrackingDataV2;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;

import java.time.LocalDateTime;
import java.util.Optional;

public class BwScheduleUtil {
	/**
	 * Set by Scheduler.schedule and cleared by stopSchedule; while empty, runSchedulerIfNotRan
	 * does nothing.
	 */
	static Optional<LocalDateTime> nextScheduledTime = Optional.empty();
	static Optional<LocalDateTime> lastSchedulerRanTime = Optional.empty();

	/**
	 * Unlike nextScheduledTime, stopSchedule never clears this, so it keeps the type of the last
	 * job that was scheduled.
	 */
	static Optional<Scheduler> nextScheduleType = Optional.empty();

	/**
	 * 
	 * Creates schedule that will run when the given day and time comes
	 * 
	 * @param day
	 * @param timeInMinute minute in a day (12:00 PM = 720)
	 */
	public static void createSchedule(Day day, int timeInMinute, Scheduler scheduler, EventLogger event) {
		LocalDateTime nextOccurrence = day.nextOccurrence(timeInMinute);

		// Stopping first clears nextScheduledTime and disables all three jobs, so only the job
		// created next is left enabled.
		stopSchedule(event);

		scheduler.schedule(event, nextOccurrence);

	}

	public static void schedulerRunning() {
		// The in-memory stamp is set before the tracking update, so a failure while storing
		// tracking data can't hide this run from the missed-run check.
		lastSchedulerRanTime = Optional.of(LocalDateTime.now());

		try {
			WintreData.Tracker.updateGeneralData((WintreTrackingDataV2.GeneralData data) -> {
				data.lastSchedulerRunTime = System.currentTimeMillis();
			});
		} catch (Exception ex) {
			// The failure is only logged and the caller goes on with its task.
			WintreInstances.AppServerInstance.getEventLogger().eventData.EXCEPTION_STORING_EVENT_IN_FILE(ex);
		}
	}

	public static void runSchedulerIfNotRan(EventLogger event) {
		event.schedule.CHECKING_IF_SCHEDULER_RAN_SUCCESSFULLY(nextScheduledTime, lastSchedulerRanTime, nextScheduleType);
		// This acts only once the expected time is now or past. With 5 seconds of slack, a job due
		// at 10:00:00 that stamped a run at 09:59:56 counts as run. A stamp at 09:59:55 or
		// earlier, or no stamp at all, leads to a manual run.
		if (nextScheduledTime.isPresent() && !nextScheduledTime.get().isAfter(LocalDateTime.now())) {
			/**
			 * the specified schedule time has passed
			 */
			if (lastSchedulerRanTime.isPresent() && lastSchedulerRanTime.get().isAfter(nextScheduledTime.get().minusSeconds(5))) {
				// scheduler ran at the specified time, fine
				return;
			}

			if (!nextScheduleType.isPresent()) {
				return;
			}

			// scheduler missed to run, run now manually
			event.schedule.SCHEDULER_MISSED_TO_EXECUTE_SO_EXECUTING_AGAIN(nextScheduledTime.get(), nextScheduleType.get());
			// The task runs synchronously on the calling thread, which is the check executor's
			// thread when called from Scheduler.
			nextScheduleType.get().execute();
		}
	}

	/**
	 * Disables all bandwidth scheduler,
	 */
	public static void stopSchedule(EventLogger event) {
		event.schedule.STOPPING_SCHEDULER();
		nextScheduledTime = Optional.empty();
		Scheduler.stopAll(event);
	}

	/**
	 * Runs scheduler after 5 seconds
	 */
	public static void scheduleNow(EventLogger event) {
		// Always queues the full throttling job, 5 seconds from now.
		scheduleAfter(event, 5, Scheduler.THROTTLING);
	}

	/**
	 * 
	 * @param afterSeconds schedules after seconds
	 */
	public static void scheduleAfter(EventLogger event, int afterSeconds, Scheduler scheduler) {

		stopSchedule(event);

		LocalDateTime date = LocalDateTime.now().plusSeconds(afterSeconds);

		scheduler.schedule(event, date);

	}

	/**
	 * 
	 * @return next scheduled time in millisecond from 1/1/1970
	 */
	public static Optional<Long> getNextScheduledTime() {
		// This picks the first present time in the order THROTTLING, BW_UPDATE, MODIFICATION, not
		// the earliest one, and is empty when none has a next execution. Java evaluates each
		// orElse argument eagerly, so all three are queried on every call.
		return Optional.ofNullable(Scheduler.THROTTLING.getNextScheduledTime().orElse(Scheduler.BW_UPDATE.getNextScheduledTime().orElse(Scheduler.MODIFICATION.getNextScheduledTime().orElse(null))));
	}

}
