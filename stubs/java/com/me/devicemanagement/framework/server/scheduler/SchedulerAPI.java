// Stands in for the host server's framework: its scheduler, running "Once" schedules on a daemon thread.
package com.me.devicemanagement.framework.server.scheduler;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps schedules by name. An enabled schedule runs once at its date and time: the class named
 * by "className" is created and its executeTask(Properties) called with the schedule's properties.
 * Disabling or removing a schedule cancels its pending run.
 */
public class SchedulerAPI {
    private static final Logger LOGGER = Logger.getLogger(SchedulerAPI.class.getName());
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "host-scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Schedule> schedules = new HashMap<>();
    private volatile Consumer<String> afterTask = name -> { };

    private static class Schedule {
        final Map<String, Object> props;
        final long timeInMs;
        /** Set while a run is pending; a run goes ahead only if its token is still the current one. */
        Object token;
        ScheduledFuture<?> future;

        Schedule(Map<String, Object> props, long timeInMs) {
            this.props = props;
            this.timeInMs = timeInMs;
        }
    }

    public synchronized boolean isScheduleCreated(String name) {
        return schedules.containsKey(name);
    }

    /** Creates (or replaces) the schedule "schedulerName", disabled until setSchedulerState enables it. */
    public synchronized void createScheduler(HashMap<String, Object> props) {
        String name = (String) props.get("schedulerName");
        removeScheduler(name);
        LocalDateTime at = LocalDateTime.parse(props.get("date") + " " + props.get("time"), DATE_TIME);
        schedules.put(name, new Schedule(new HashMap<>(props), at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
    }

    public synchronized void setSchedulerState(boolean enable, String name) {
        Schedule schedule = schedules.get(name);
        if (schedule == null) {
            return;
        }
        if (schedule.future != null) {
            schedule.future.cancel(false);
        }
        schedule.token = null;
        schedule.future = null;
        if (enable) {
            Object token = new Object();
            schedule.token = token;
            schedule.future = executor.schedule(() -> run(name, schedule, token),
                    schedule.timeInMs - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void removeScheduler(String name) {
        setSchedulerState(false, name);
        schedules.remove(name);
    }

    /** @return the pending run's time in ms since 1/1/1970, or -1 when none is pending. */
    public synchronized Long getNextExecutionTimeForSchedule(String name) {
        Schedule schedule = schedules.get(name);
        return schedule == null || schedule.token == null ? -1L : schedule.timeInMs;
    }

    /** The host's hook, called with the schedule name after each scheduled task. */
    public void setAfterTaskHook(Consumer<String> hook) {
        afterTask = hook;
    }

    /** Cancels pending runs and waits a while for a running task to end. */
    public void shutdown() throws InterruptedException {
        executor.shutdownNow();
        executor.awaitTermination(20, TimeUnit.SECONDS);
    }

    private void run(String name, Schedule schedule, Object token) {
        synchronized (this) {
            if (schedule.token != token) {
                return;
            }
            schedule.token = null;
            schedule.future = null;
        }
        Properties props = new Properties();
        schedule.props.forEach((key, value) -> props.setProperty(key, String.valueOf(value)));
        try {
            LOGGER.info("Running schedule " + name);
            ((SchedulerExecutionInterface) Class.forName((String) schedule.props.get("className"))
                    .getDeclaredConstructor().newInstance()).executeTask(props);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Schedule " + name + " failed", ex);
        }
        afterTask.accept(name);
    }
}
