/*
 * Each constant ties a framework job class, the static task it runs and an operation code
 * together. schedule registers a one-time framework job for the given time, records it in
 * BwScheduleUtil and arms an in-process check 5 seconds after that time. Every constant shares one
 * check thread and one static future, so only the check armed most recently stays pending. stop
 * and stopAll disable existing jobs, and delete removes them.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.schedule;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public enum Scheduler {
	THROTTLING(WintreScheduledThrottler.class, WintreScheduledThrottler::executeTask, 3001),
	BW_UPDATE(MinBWUpdateScheduler.class, MinBWUpdateScheduler::executeTask, 3002), MODIFICATION(WintreModificationScheduler.class, WintreModificationScheduler::executeTask, 3003);

	private Scheduler(Class<? extends SchedulerExecutionInterface> clazz, Runnable run, int operationConstant) {
		this.clazz = clazz;
		this.run = run;
		this.operationConstant = operationConstant;
	}

	private final Class<? extends SchedulerExecutionInterface> clazz;
	private final Runnable run;
	private final int operationConstant;
	/**
	 * A single thread means checks from any constant never run at the same time as each other.
	 */
	private static final ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
	private static ScheduledFuture<?> future = null;
	private static AtomicInteger futureId = new AtomicInteger(0);
	/**
	 * Used only to log which check id a new check replaces.
	 */
	private static long lastFutureId = -1;

	public String getName() {
		// The class's simple name is the job's key in the framework, for example
		// "MinBWUpdateScheduler" for BW_UPDATE.
		return clazz.getSimpleName();
	}

	public void stop(EventLogger event) {
		// This only disables a job that exists; its registration stays, so schedule must set it
		// back to enabled.
		if (ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(getName())) {
			event.schedule.STOPPING_SCHEDULER(getName());
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, getName());
		}
	}

	public static void stopAll(EventLogger event) {
		for (Scheduler type : Scheduler.values()) {
			type.stop(event);
		}
	}

	public void delete(EventLogger event) {
		// Unlike stop, this removes the registration itself.
		if (ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(getName())) {
			event.schedule.DELETING_SCHEDULER(getName());
			ApiFactoryProvider.getSchedulerAPI().removeScheduler(getName());
		}
	}

	public void schedule(EventLogger event, LocalDateTime scheduleTime) {
		HashMap<String, Object> schedulerProps = new HashMap<String, Object>();

		// The framework receives the date as month/day/year and the time in 24-hour form, such as
		// 14:07:09, taken from the local date-time with no zone.
		final String date = scheduleTime.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
		final String time = scheduleTime.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
		event.schedule.SCHEDULING_AT(date, time, this);

		final String name = this.getName();

		schedulerProps.put("workEngineId", name);
		schedulerProps.put("workflowName", name);
		schedulerProps.put("schedulerName", name);
		schedulerProps.put("taskName", name);
		schedulerProps.put("className", clazz.getName());
		schedulerProps.put("operationType", String.valueOf(operationConstant));
		schedulerProps.put("description", "Bandwidth Scheduler");
		schedulerProps.put("schType", "Once");
		schedulerProps.put("date", date);
		schedulerProps.put("time", time);
		// This is a one-time job whose missed runs are not skipped, and the in-process check below
		// backs it up.
		schedulerProps.put("skip_missed_schedule", "false");

		schedulerProps.put("schedStatus", true);

		ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
		// The job is enabled explicitly because stop leaves existing jobs disabled.
		ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, name);

		// The fields are written only after the framework calls return, so an exception above
		// leaves the previous values in place.
		BwScheduleUtil.nextScheduledTime = Optional.of(scheduleTime);
		BwScheduleUtil.nextScheduleType = Optional.of(this);

		futureCheck(scheduleTime, event);
	}

	/**
	 * Checks if schedule is missed or not and performs the missed schedule, if not
	 * then wait until actual missed schedule time to perform the action of running
	 * normal schedule again.
	 * 
	 * @param scheduleTime
	 */
	private void futureCheck(LocalDateTime scheduleTime, EventLogger event) {
		// Delay is the schedule's epoch time in the system zone minus now, plus 5000 ms. A job 30
		// seconds ahead gives about 35000 ms. A past time gives a negative delay, which the
		// executor runs as soon as it can.
		long delayInMs = ZonedDateTime.of(scheduleTime, ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5);

		event.schedule.WILL_CHECK_AFTER_DELAY(delayInMs);

		int futureId = Scheduler.futureId.incrementAndGet();

		// cancel(false) does not interrupt a check that is already running.
		if (future != null && !future.isCancelled() && !future.isDone()) {
			event.schedule.CANCELLING_FUTURE_CHECKUP_TASK(lastFutureId, futureId);
			future.cancel(false);
		}

		// The lambda captures the local id, not the shared counter, so its log line names this
		// check.
		future = ses.schedule(() -> {
			event.schedule.FUTURE_CHECKUP_TASK_STARTED(futureId);

			BwScheduleUtil.runSchedulerIfNotRan(event);
		}, delayInMs, TimeUnit.MILLISECONDS);

		lastFutureId = futureId;
	}

	/**
	 * 
	 * @return next scheduled time in millisecond from 1/1/1970
	 */
	public Optional<Long> getNextScheduledTime() {
		Long time = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(getName());
		// Both null and -1 mean the framework has no next execution for this job.
		if (time == null || time == -1) {
			return Optional.empty();
		}
		return Optional.of(time);
	}

	public void execute() {
		// The task runs synchronously on the caller's thread.
		run.run();
	}

}
