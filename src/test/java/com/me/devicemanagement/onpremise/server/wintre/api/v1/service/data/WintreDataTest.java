/*
 * Exercises WintreData's stores against the test database and settings files: configurations with
 * their profiles and applied status, notifications, the cleaner, the settings file, the apply log
 * written by Tracker, reading that log page by page, and the general tracking data. Each case
 * resets the home before and after and also restores host.conf. add and profile build minimal
 * rows; logRows drains every log row through Tracker.consumeAllRows; and cols joins chosen columns
 * with "/" so several values compare as one string, where a null column reads "null".
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.utility.datatype.*;
import com.me.devicemanagement.framework.utility.number.Positive;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.TestHome;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.*;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.*;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData.*;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.*;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.*;
import java.util.*;
import java.util.stream.Collectors;

import static com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.AllocationType.*;
import static com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.ConfigurationType.*;
import static org.junit.jupiter.api.Assertions.*;

class WintreDataTest {

  private static final EventLogger EVENT = WintreInstances.AppServerInstance.getEventLogger();

  @BeforeEach
  @AfterEach
  void reset() throws Exception {
    TestHome.reset();
    Files.copy(Paths.get("stubs/server-home/conf/host.conf"), TestHome.HOME.resolve("conf/host.conf"), StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Stores a configuration with outgoing bandwidth 100 and returns its new id; the assertions
   * expect 100 to be kept only for MANUAL and -1 to be stored for AUTOMATIC, and the all-days
   * share to come back as given, null included.
   */
  private static long add(ConfigurationType type, AllocationType allocation, Integer allDays) throws Exception {
    var c = new BwConfiguration();
    c.configurationType = type;
    c.outgoingBandwidth = 100;
    c.allocationType = allocation;
    c.allocatedBandwidthForAllDays = allDays;
    c = Configuration.add(c);
    assertEquals(type == MANUAL ? 100 : -1, c.outgoingBandwidth);
    assertEquals(allDays, c.allocatedBandwidthForAllDays);
    return c.configurationId;
  }

  /** slots: from, to (minutes) and share */
  private static void profile(long configurationId, String name, Day day, int... slots) throws Exception {
    var p = new BwUserProfile(-1, configurationId);
    p.profileName = name;
    p.days.add(day);
    p.days.add(Day.FRIDAY);
    // Reads slots three ints at a time; for example 540, 1020, 30 becomes 09:00-17:00 at 30
    // through minuteToTime. FRIDAY is added to every profile besides the given day.
    for (int i = 0; i < slots.length; i += 3) {
      var s = new BwUserProfileSlot(-1, -1);
      s.from = BwUserProfileSlot.minuteToTime(slots[i]);
      s.to = BwUserProfileSlot.minuteToTime(slots[i + 1]);
      s.bandwidth = slots[i + 2];
      p.timeSlots.add(s);
    }
    UserProfile.add(p);
  }

  private static List<Row> logRows() throws Exception {
    List<Row> rows = new ArrayList<>();
    // The paging case shows this hands over every row, 1001 of them, in ascending LOG_ID order.
    Tracker.consumeAllRows(rows::add);
    return rows;
  }

  private static String cols(Row row, String... columns) {
    return Arrays.stream(columns).map(c -> String.valueOf(row.get(c))).collect(Collectors.joining("/"));
  }

  private static String read(String file) throws Exception {
    return Files.readString(TestHome.WINTRE.resolve(file));
  }

  @Test
  void configurationRoundTrip() throws Exception {
    // With an empty table the configuration is absent and the applied status is INVALID_ID.
    assertFalse(Configuration.isPresent());
    assertEquals(AppliedStatus.INVALID_ID, Configuration.getAppliedStatus());
    long old = add(AUTOMATIC, ALL_DAYS, 40);
    assertTrue(Configuration.isPresent());
    // The later MANUAL configuration is the one get returns.
    long id = add(MANUAL, SPECIFIC_DAYS, null);
    profile(id, "work", Day.MONDAY, 540, 1020, 30, 1020, 1440, 60);
    profile(id, "weekend", Day.SATURDAY);
    var c = Configuration.get().get();
    assertEquals(id + " " + SPECIFIC_DAYS, c.configurationId + " " + c.allocationType);
    // Profiles and slots are sorted before comparing, so the order they come back in does not
    // matter; 1440 minutes reads back as 00:00.
    assertEquals("[weekend[FRIDAY, SATURDAY][], work[MONDAY, FRIDAY][09:00-17:00 30, 17:00-00:00 60]]",
        c.userProfiles.stream().map(p -> p.profileName + new TreeSet<>(p.days)
            + p.timeSlots.stream().map(s -> s.from + "-" + s.to + " " + s.bandwidth).sorted().collect(Collectors.toList()))
            .sorted().collect(Collectors.toList()).toString());

    // Both configurations were updated within 7 days; moving one UPDATED_TIME to 0 (the epoch)
    // leaves one.
    assertEquals(2, Configuration.getConfigurationCount(7));
    assertTrue(Configuration.isConfigurationCountEquals(2) && !Configuration.isConfigurationCountEquals(3));
    TestHome.sql("UPDATE BandwidthConfiguration SET UPDATED_TIME = 0 WHERE CONFIGURATION_ID = " + old);
    assertEquals(1, Configuration.getConfigurationCount(7));

    // The newest configuration has no status yet, so it reads IN_PROGRESS; the final response then
    // follows the newest one (SUCCESS with a null message, then FAILED with the fixed text)
    // whatever the older one holds.
    assertEquals(AppliedStatus.IN_PROGRESS, Configuration.getAppliedStatus());
    Configuration.updateAppliedStatus(old, AppliedStatus.FAILED);
    Configuration.updateAppliedStatus(id, AppliedStatus.SUCCESS);
    var r = Configuration.getFinalAppliedResponse();
    assertEquals("SUCCESS null", r.status + " " + r.errorMessage);
    Configuration.updateAppliedStatus(id, AppliedStatus.FAILED);
    r = Configuration.getFinalAppliedResponse();
    assertEquals("FAILED Unable to apply the bandwidth settings. Please try again.", r.status + " " + r.errorMessage);
  }

  @Test
  void notification() throws Exception {
    assertFalse(Notification.get().isEnabled);
    long id = add(MANUAL, ALL_DAYS, 50);
    var n = new BwNotification();
    n.isEnabled = true;
    n.setCommaSeparatedEmailIds("a@x.com, b@x.com");
    n.setCommaSeparatedMobileNotificationIds("1,2,9");
    Notification.add(id, n);
    Notification.toggleNotificationSent(id, true);
    var got = Notification.get();
    assertTrue(got.isEnabled && got.isLowBandwidthAlertSent);
    assertEquals("[a@x.com, b@x.com] [1, 2]", got.emailIds + " " + got.mobileNotificationIds);
    // Adding again for the same configuration replaces the notification: null lists read back
    // empty and the sent flag is back to false.
    n.emailIds = n.mobileNotificationIds = null;
    Notification.add(id, n);
    got = Notification.get();
    assertEquals("false [] []", got.isLowBandwidthAlertSent + " " + got.emailIds + " " + got.mobileNotificationIds);
  }

  @Test
  void cleanerKeepsTheNewest() throws Exception {
    // Cleaning an empty table removes nothing and returns 0.
    assertEquals(0, Cleaner.clean(EVENT));
    long old = add(MANUAL, SPECIFIC_DAYS, null);
    profile(old, "old", Day.MONDAY, 0, 60, 10);
    long recent = add(MANUAL, ALL_DAYS, 20);
    long newest = add(MANUAL, ALL_DAYS, 30);
    // Only old and newest get log rows.
    Tracker.applyingAllDay(old, 10);
    Tracker.applyingAllDay(newest, 30);
    // 91 days is 91 × 86,400,000 ms; every configuration except recent is aged, and so is every
    // log row.
    long ago = System.currentTimeMillis() - 91 * 86400000L;
    TestHome.sql("UPDATE BandwidthConfiguration SET UPDATED_TIME = " + ago + " WHERE CONFIGURATION_ID <> " + recent,
        "UPDATE BandwidthConfigurationLog SET CONF_APPLYING_TIME = " + ago);
    // Exactly one configuration goes: old is removed, newest stays because it is the current one
    // even though it is aged, and recent is not aged; the sum check passes when only newest's log
    // row is left.
    assertEquals(1, Cleaner.clean(EVENT));
    assertEquals(newest, Configuration.get().get().configurationId);
    assertEquals(newest, logRows().stream().mapToLong(r -> r.getLong("CONFIGURATION_ID")).sum());
  }

  @Test
  void settingsFile() throws Exception {
    var file = TestHome.WINTRE.resolve("wintre_settings.conf");
    // get still returns the cached minimum of 2 until reload reads the rewritten file.
    TestHome.write(file, "minimumBandwidth=7\n");
    assertEquals(2, ValidationValues.get(EVENT).minimumBandwidth);
    assertEquals(7, ValidationValues.reload(EVENT).minimumBandwidth);

    // Each update rewrites the file, so all four keys are found in its text afterwards.
    ValidationValues.updateMinimumBandwidth(EVENT, 5);
    ValidationValues.updateWarnMinimumBandwidth(EVENT, 4, MinBandwidthWarningType.ANY_DAY);
    ValidationValues.updateMetrackExpireTime(EVENT, 1234L);
    String text = read("wintre_settings.conf");
    assertTrue(text.contains("minimumBandwidth=5") && text.contains("warningMinimumBandwidth=4")
        && text.contains("warningType=ANY_DAY") && text.contains("metrackExpireTime=1234"), text);
    var v = ValidationValues.reload(EVENT);
    // The warning value and type come back as Optionals.
    assertEquals("Optional[4] Optional[ANY_DAY]", v.warningMinimumBandwidth + " " + v.warningType);

    // Clearing removes both warning keys and keeps minimumBandwidth.
    ValidationValues.clearWarnMinimumBandwidth(EVENT);
    text = read("wintre_settings.conf");
    assertTrue(text.contains("minimumBandwidth=5") && !text.contains("warning"), text);
    assertTrue(ValidationValues.reload(EVENT).warningType.isEmpty());
    // With no file at all, reload falls back to a minimum of 2.
    Files.delete(file);
    assertEquals(2, ValidationValues.reload(EVENT).minimumBandwidth);
  }

  @Test
  void applyRows() throws Exception {
    // The StaticData fields are global, so they are saved here and restored in finally for the
    // other cases.
    var direct = StaticData.directAgentConnCount;
    var ds = StaticData.dsConnCount;
    var dsBandwidth = StaticData.dsBandwidth;
    var all = Tracker.applyingAllDay(5, 40);
    try {
      // successfullyApplied records the StaticData values of that moment, which is why they are
      // swapped in just around it: row 0 reads 25 direct, -1 for dont-limit DS and 30 percent.
      StaticData.directAgentConnCount = DontLimitable.limit(Positive.of(25));
      StaticData.dsConnCount = DontLimitable.dontLimit();
      StaticData.dsBandwidth = DontLimitable.limit(Percentage_0_100.of(30));
      all.successfullyApplied();
    } finally {
      StaticData.directAgentConnCount = direct;
      StaticData.dsConnCount = ds;
      StaticData.dsBandwidth = dsBandwidth;
    }
    all.successStartingWebserver(120);
    var slot = Tracker.applyingSlot(5, 9, 20);
    slot.failedApplying(ApplyStatus.ERROR_APPLYING_PROFILE, new ApplyFailedReason(new Exception("boom")));
    slot.failedApplyingToWebserver(WebserverTrackingStatus.UNABLE_TO_RESTART_AND_APPLY_THROTTLING, "emerg", 50);
    Tracker.applyingNoSlot(5, 100).failedApplying(ApplyStatus.UNABLE_TO_MODIFY_CONF);
    Tracker.applyingDisabled(-1).successRestartingWebserver(30);
    Tracker.applyingNoConfiguration();
    Tracker.untraceablyFailedApplying(new ApplyFailedReason(new Exception("lost")));
    Tracker.preApplyingError(new ApplyFailedReason(new Exception("db")));

    var rows = logRows();
    // Seven rows in call order (configuration id, apply type, applied status, webserver start
    // status); applyingDisabled(-1) and applyingNoConfiguration store a null id, and the two
    // failures outside an apply have no apply type.
    assertEquals("[5/0/1/1, 5/1/-3/-4, 5/2/-4/null, null/3/null/2, null/4/null/null, null/null/-5/null, null/null/-1/null]",
        rows.stream().map(r -> cols(r, "CONFIGURATION_ID", "APPLY_TYPE", "APPLIED_STATUS", "WEBSERVER_START_STATUS"))
            .collect(Collectors.toList()).toString());
    assertEquals("40/25/-1/30/120", cols(rows.get(0), "CURRENT_BANDWIDTH", "DC_CONNECTION_COUNT", "DS_CONNECTION_COUNT",
        "DS_BANDWIDTH_PERCENT", "WEBSERVER_START_DURATION"));
    // Only the prefix is checked: slot 9, the webserver message, then the exception message
    // followed by "==".
    assertTrue(cols(rows.get(1), "SLOT_ID", "WEBSERVER_ERROR_MESSAGE", "APPLY_FAILED_REASON").startsWith("9/emerg/boom=="));
    // For the first five rows, each row's end time equals the start time of the row after it.
    for (int i = 0; i < 4; i++) {
      assertEquals(rows.get(i).getLong("CONF_END_TIME"), rows.get(i + 1).getLong("CONF_APPLYING_TIME"));
    }
    // applyingNoConfiguration closes its own row, the untraceable failure has no start time and
    // preApplyingError has no end time.
    assertNotNull(rows.get(4).getLong("CONF_END_TIME"));
    assertNull(rows.get(5).getLong("CONF_APPLYING_TIME"));
    assertNull(rows.get(6).getLong("CONF_END_TIME"));
    // With row 0 moved to the epoch, the 7-day query counts 5 rows.
    TestHome.sql("UPDATE BandwidthConfigurationLog SET CONF_APPLYING_TIME = 0 WHERE LOG_ID = " + rows.get(0).get("LOG_ID"));
    assertEquals(5, Tracker.getLastNDaysStatusData(7).size("BandwidthConfigurationLog"));
  }

  @Test
  void pagingAndAnalysedData() throws Exception {
    // Inserts 1001 bare rows with APPLY_TYPE 0 in one statement through SYSTEM_RANGE.
    TestHome.sql("INSERT INTO BandwidthConfigurationLog (APPLY_TYPE) SELECT 0 FROM SYSTEM_RANGE(1, 1001)");
    var ids = logRows().stream().map(r -> r.getLong("LOG_ID")).collect(Collectors.toList());
    assertEquals(1001, ids.size());
    // Equal to its sorted TreeSet copy, so the ids are ascending and, with the size already 1001,
    // free of duplicates.
    assertEquals(new ArrayList<>(new TreeSet<>(ids)), ids);
    // The update changes only the given row; its neighbour still reads null.
    Tracker.updateAccessLogAnalysedData(ids.get(600), u -> u.set("TOTAL_STORE_REQUEST", 7).set("TOTAL_SWD_503", 2));
    assertEquals("7/2", cols(Tracker.getRow(ids.get(600)), "TOTAL_STORE_REQUEST", "TOTAL_SWD_503"));
    assertEquals("null/null", cols(Tracker.getRow(ids.get(601)), "TOTAL_STORE_REQUEST", "TOTAL_SWD_503"));
  }

  @Test
  void generalDataAndEventData() throws Exception {
    // Saved first so finally can restore the real first-opened time.
    Long opened = Tracker.getGeneralData().firstSettingsOpenedTime;
    try {
      // With no first-opened time and no configuration, a fresh EventData reports first use.
      Tracker.updateGeneralData(g -> g.firstSettingsOpenedTime = null);
      var data = new EventData();
      assertTrue(data.isFirstAPI());
      assertFalse(data.isOneConfigurationPresent());
      add(MANUAL, ALL_DAYS, 50);
      assertTrue(data.isOneConfigurationPresent());
      // Once a configuration has been seen, first use is over and stays over even after the table
      // is emptied.
      assertFalse(data.isFirstAPI());
      TestHome.sql("DELETE FROM BandwidthConfiguration");
      assertFalse(data.isFirstAPI());

      // A stored first-opened time also ends first use for a fresh EventData; the value lands in
      // wintre_tracking.conf and in the JSON export.
      Tracker.updateGeneralData(g -> g.firstSettingsOpenedTime = 123L);
      assertTrue(read("wintre_tracking.conf").contains("firstSettingsOpenedTime=123"));
      assertFalse(new EventData().isFirstAPI());
      var tracking = new WintreTrackingDataV2();
      tracking.generalData = Tracker.getGeneralData();
      assertEquals(123, tracking.toJSON().getJSONObject("generalData").getLong("firstSettingsOpenedTime"));
    } finally {
      Tracker.updateGeneralData(g -> g.firstSettingsOpenedTime = opened);
    }
  }
}
