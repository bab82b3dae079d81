/*
 * Runs the scheduled throttling task against a live nginx under the test home and checks its
 * effects. Each test stores a bandwidth configuration through WintreData, runs the task once and
 * then checks three things: the limit_rate values written into nginx.conf, the row the task
 * logged, and the time of the next scheduled run. The app-server instance is initialised once, and
 * throttling must be applied. @AfterAll stops the schedule, restores the conf and stops nginx.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.schedule;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.TestHome;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.AllocationType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.AppliedStatus;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.ConfigurationType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.Day;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwConfiguration;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwUserProfile;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwUserProfileSlot;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.ApplyStatus;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.ApplyType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.WebserverTrackingStatus;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WintreScheduledThrottlerTest {

  /**
   * nginx rewrites this file on each restart, so a changed content shows that run() restarted it.
   */
  private static final Path PID = TestHome.HOME.resolve("nginx/logs/nginx.pid");

  @BeforeAll
  static void start() throws Exception {
    TestHome.reset();
    // Every test depends on this start having applied throttling. If it did not, no later check
    // means anything.
    assertTrue(WintreInstances.AppServerInstance.initialize().isThrottlingApplied);
  }

  @AfterAll
  static void stop() throws Exception {
    // The schedule is stopped before the conf is restored and nginx is stopped.
    BwScheduleUtil.stopSchedule(WintreInstances.AppServerInstance.getEventLogger());
    WintreInstances.AppServerInstance.getInstance().restoreConf();
    TestHome.stopNginx();
    TestHome.reset();
  }

  @BeforeEach
  void reset() throws Exception {
    // Only the home is reset between tests; the instance and nginx started in start() carry over.
    TestHome.reset();
  }

  @Test
  void appliesTheAllDaysShareAndSchedulesTheMandatoryMinute() throws Exception {
    Row row = run(add(true, AllocationType.ALL_DAYS));
    // 50% of 50 Mbps is 3200k/s; store: 60% over 10 connections, swd: 40% over 5
    assertTrue(conf().matches("(?s).*location /store/.*limit_rate 192k;.*location /swd/.*limit_rate 256k;.*"), conf());
    assertEquals(ApplyType.ALL_DAY.getId(), row.getInt("APPLY_TYPE"));
    // 50% of the 50 Mbps outgoing bandwidth gives 25.
    assertEquals(25, row.getInt("CURRENT_BANDWIDTH"));
    // An all-days share does not change during the day, so the next run expected is the mandatory
    // update at 00:01. At 09:30 that is tomorrow's 00:01; at 00:00:30 it is today's.
    LocalDateTime mandatory = LocalDate.now().atTime(0, 1);
    assertEquals(epoch(mandatory.isAfter(LocalDateTime.now()) ? mandatory : mandatory.plusDays(1)), Scheduler.BW_UPDATE.getNextScheduledTime().get());
  }

  @Test
  void appliesTheSlotShareAndSchedulesTheSlotEnd() throws Exception {
    long id = add(true, AllocationType.SPECIFIC_DAYS);
    // The slot ends an hour from now, capped at midnight: at 23:30, 1410 + 60 = 1470 becomes 1440.
    int end = Math.min(1440, LocalTime.now().toSecondOfDay() / 60 + 60);
    BwUserProfile profile = new BwUserProfile(0, id);
    profile.days = Set.of(Day.current());
    BwUserProfileSlot slot = new BwUserProfileSlot(0, 0);
    slot.from = LocalTime.MIDNIGHT;
    slot.to = BwUserProfileSlot.minuteToTime(end);
    // A 100% share doubles the all-days 50%, so the whole 50 Mbps (6400k/s) is split.
    slot.bandwidth = 100;
    profile.timeSlots = Set.of(slot);
    WintreData.UserProfile.add(profile);

    Row row = run(id);
    // 6400k/s gives 60% over 10 connections = 384k for store and 40% over 5 = 512k for swd.
    assertTrue(conf().contains("limit_rate 384k;") && conf().contains("limit_rate 512k;"), conf());
    assertEquals(ApplyType.TIME_SLOT.getId(), row.getInt("APPLY_TYPE"));
    assertEquals(50, row.getInt("CURRENT_BANDWIDTH"));
    // The next throttling run falls at the slot end. For end = 1440 that is the coming midnight.
    assertEquals(epoch(LocalDate.now().atStartOfDay().plusMinutes(end)), Scheduler.THROTTLING.getNextScheduledTime().get());
  }

  @Test
  void disabledControlTurnsLimitingOff() throws Exception {
    run(add(true, AllocationType.ALL_DAYS));
    // The disabled configuration is added last, and the logged row belongs to it.
    assertEquals(ApplyType.DISABLED.getId(), run(add(false, AllocationType.ALL_DAYS)).getInt("APPLY_TYPE"));
    assertFalse(conf().contains("limit_rate"), conf());
    // Only the bandwidth limits go; the request-rate limiting stays in the conf.
    assertTrue(conf().contains("limit_req zone="));
  }

  /**
   * Adds a manual configuration: 50 Mbps outgoing, with 50% for all days when the allocation is
   * ALL_DAYS. Returns the id it was stored under.
   */
  private static long add(boolean enabled, AllocationType allocationType) throws Exception {
    BwConfiguration configuration = new BwConfiguration();
    configuration.isBandwidthControlEnabled = enabled;
    configuration.configurationType = ConfigurationType.MANUAL;
    configuration.outgoingBandwidth = 50;
    configuration.allocationType = allocationType;
    configuration.allocatedBandwidthForAllDays = 50;
    return WintreData.Configuration.add(configuration).configurationId;
  }

  /** Runs the task as the scheduler does; checks the restart, the applied status and the log row, and returns the row. */
  private static Row run(long configurationId) throws Exception {
    // The pid is read before the task so a restart can be told apart from no restart.
    String pid = Files.readString(PID);
    new WintreScheduledThrottler().executeTask(new Properties());
    assertNotEquals(pid, Files.readString(PID));
    assertEquals(AppliedStatus.SUCCESS, WintreData.Configuration.getAppliedStatus(false));
    List<Row> rows = new ArrayList<>();
    WintreData.Tracker.consumeAllRows(rows::add);
    // The last tracker row is taken as the one this run wrote.
    Row row = rows.get(rows.size() - 1);
    assertEquals(configurationId, row.getLong("CONFIGURATION_ID"));
    assertEquals(ApplyStatus.SUCCESSFULLY_APPLIED.getId(), row.getInt("APPLIED_STATUS"));
    assertEquals(WebserverTrackingStatus.SUCCESS_RESTART.getId(), row.getInt("WEBSERVER_START_STATUS"));
    return row;
  }

  private static String conf() throws Exception {
    return Files.readString(TestHome.NGINX_CONF);
  }

  private static long epoch(LocalDateTime time) {
    // Turns a local time into epoch milliseconds in the system zone, the form getNextScheduledTime
    // returns.
    return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }
}
