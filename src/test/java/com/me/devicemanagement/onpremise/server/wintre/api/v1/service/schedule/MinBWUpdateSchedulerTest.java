/*
 * Runs the minimum-bandwidth job, the throttler catch-up and the missed-schedule check against one
 * initialised instance, with real nginx and the real scheduler. Setup runs once: reset, initialize
 * (which has to apply throttling) and a stored MANUAL configuration; teardown stops nginx, shuts
 * the instance down and resets again. The cases share that instance and StaticData, so each one
 * reads the current direct agent count as its base instead of assuming a value; agents rewrites
 * agents.conf, settings rewrites and reloads the catch-up settings, and await polls until a
 * condition holds.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.schedule;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.TestHome;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.AllocationType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.ConfigurationType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwConfiguration;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.alert.WintreAlerts;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances.AppServerInstance;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 4 to 6 on an initialised instance with a stored configuration of 1 Mbps (10% of 10), below the 2 Mbps minimum. */
class MinBWUpdateSchedulerTest {

  static EventLogger event;

  @BeforeAll
  static void start() throws Exception {
    TestHome.reset();
    assertTrue(AppServerInstance.initialize().isThrottlingApplied);
    event = AppServerInstance.getEventLogger();
    BwConfiguration c = new BwConfiguration();
    c.isBandwidthControlEnabled = true;
    c.configurationType = ConfigurationType.MANUAL;
    c.outgoingBandwidth = 10;
    c.allocationType = AllocationType.ALL_DAYS;
    c.allocatedBandwidthForAllDays = 10;
    WintreData.Configuration.add(c);
  }

  @AfterAll
  static void stop() throws Exception {
    TestHome.stopNginx();
    AppServerInstance.getInstance().partialShutdown();
    TestHome.reset();
  }

  static void agents(int direct) throws Exception {
    TestHome.write(TestHome.HOME.resolve("conf/agents.conf"), "directAgentCount=" + direct + "\n");
  }

  static void settings(int catchupAfterSeconds) throws Exception {
    // catchupThreshold 3: a change of 3 agents is not enough and a change of 4 triggers the
    // catch-up, as the third case shows.
    TestHome.write(TestHome.WINTRE.resolve("wintre_settings.conf"), "catchupAfterSeconds=" + catchupAfterSeconds + "\ncatchupThreshold=3\n");
    WintreData.ValidationValues.reload(event);
  }

  static boolean await(BooleanSupplier done) throws Exception {
    // 150 tries of 100 ms give up to 15 s; the last check runs after the last sleep, so a
    // condition that turns true then still counts.
    for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
    return done.getAsBoolean();
  }

  @Test
  void minBwRunWarnsAlertsAndReschedulesOrEscalatesOnCountChange() throws Exception {
    // Pending schedules and shown alerts are cleared so only this run's effects are observed.
    BwScheduleUtil.stopSchedule(event);
    WintreAlerts.hideAll(event);
    int base = WintreData.StaticData.directAgentCount;
    // 1 Mbps is below the 2 Mbps minimum, so the run writes warningMinimumBandwidth=1 with type
    // CURRENT, shows the low-bandwidth alert and schedules the next BW_UPDATE.
    new MinBWUpdateScheduler().executeTask(new Properties());
    String conf = Files.readString(TestHome.WINTRE.resolve("wintre_settings.conf"));
    assertTrue(conf.contains("warningMinimumBandwidth=1") && conf.contains("warningType=CURRENT"), conf);
    assertTrue(MessageProvider.getInstance().isMessageShown(WintreAlerts.LOW_BANDWIDTH_ALERT));
    assertTrue(Scheduler.BW_UPDATE.getNextScheduledTime().isPresent());

    // agents.conf now differs from the recorded count by one for the second run.
    agents(base + 1);
    new MinBWUpdateScheduler().executeTask(new Properties());
    // Only the throttling run takes fresh counts.
    assertEquals(base + 1, WintreData.StaticData.directAgentCount);
  }

  @Test
  void aFailedRunStillQueuesTheThrottler() throws Exception {
    BwScheduleUtil.stopSchedule(event);
    // agents.conf is set to the recorded count so no count change is involved; disabling bandwidth
    // settings makes the run fail.
    agents(WintreData.StaticData.directAgentCount);
    TestHome.write(TestHome.WINTRE.resolve("wintre_settings.conf"), "isBandwidthSettingsEnabled=false\n");
    WintreData.ValidationValues.reload(event);
    new MinBWUpdateScheduler().executeTask(new Properties());
    // Restores catch-up settings and drops the disabled flag before checking that a THROTTLING run
    // was still queued.
    settings(300);
    assertTrue(Scheduler.THROTTLING.getNextScheduledTime().isPresent());
  }

  @Test
  void countChangePastThresholdWithNoRunDueSoonSchedulesTheCatchUpWhichRuns() throws Exception {
    int base = WintreData.StaticData.directAgentCount;
    settings(60);
    agents(base + 4);
    // A throttling run 30 s away falls inside the 60 s catch-up window, so modified schedules
    // nothing even with 4 more agents.
    Scheduler.THROTTLING.schedule(event, LocalDateTime.now().plusSeconds(30));
    AppServerInstance.modified();
    assertFalse(Scheduler.MODIFICATION.getNextScheduledTime().isPresent(), "a run is due soon");

    // stopSchedule drops that pending run; with a 1 s window, 3 more agents only reaches the
    // threshold of 3 and schedules nothing.
    BwScheduleUtil.stopSchedule(event);
    settings(1);
    agents(base + 3);
    AppServerInstance.modified();
    assertFalse(Scheduler.MODIFICATION.getNextScheduledTime().isPresent(), "at the threshold");

    // 4 more agents exceeds the threshold, so MODIFICATION is scheduled; the wait then looks for
    // the BW_UPDATE that the throttling run schedules.
    agents(base + 4);
    AppServerInstance.modified();
    assertTrue(Scheduler.MODIFICATION.getNextScheduledTime().isPresent());
    // The throttling run takes fresh counts and, last, schedules the next run.
    assertTrue(await(() -> Scheduler.BW_UPDATE.getNextScheduledTime().isPresent()), "the catch-up ran the throttler");
    assertEquals(base + 4, WintreData.StaticData.directAgentCount);
  }

  @Test
  void checkRunsAMissedScheduleOnlyWhenTheSchedulerDidNotRunIt() throws Exception {
    // Whole seconds: the scheduler runs it at the date and time it is given, to the second.
    BwScheduleUtil.lastSchedulerRanTime = Optional.empty();
    Scheduler.MODIFICATION.schedule(event, LocalDateTime.now().plusSeconds(2).withNano(0));
    // lastSchedulerRanTime was cleared just before, so its presence shows the job ran.
    assertTrue(await(() -> BwScheduleUtil.lastSchedulerRanTime.isPresent()), "the scheduler ran it");
    Optional<LocalDateTime> ran = BwScheduleUtil.lastSchedulerRanTime;
    // The scheduler already ran it, so the check leaves the field alone; assertSame compares the
    // Optional object itself.
    BwScheduleUtil.runSchedulerIfNotRan(event);
    assertSame(ran, BwScheduleUtil.lastSchedulerRanTime);

    BwScheduleUtil.lastSchedulerRanTime = Optional.empty();
    Scheduler.MODIFICATION.schedule(event, LocalDateTime.now().plusSeconds(1));
    // Disabling the job right after scheduling it keeps the scheduler from firing it, so the
    // timestamp can appear only through the missed-schedule check.
    ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, Scheduler.MODIFICATION.getName());
    assertTrue(await(() -> BwScheduleUtil.lastSchedulerRanTime.isPresent()), "the check ran the missed schedule");
  }
}
