/*
 * Checks CurrentBandwidthCalculator.calculate on manual configurations of 80 Mbps outgoing, with
 * the minimum bandwidth set to 20. Each result is flattened into one string of bandwidth, match
 * type, slot id, sufficiency and alert, so a whole case is one assertEquals.
 * BwConfigurationChecker is checked last against the faultbridge and settings files; the test home
 * is reset around every test.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.userconfiguration;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.TestHome;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.*;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.*;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.faultbridge.FaultBridgeFetcher;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.exception.UnexpectedDBDataException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.time.LocalTime;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class CurrentBandwidthCalculatorTest {

  @BeforeEach
  @AfterEach
  void reset() throws Exception {
    TestHome.reset();
  }

  private static BwConfiguration config(AllocationType type, Integer allDays) {
    var c = new BwConfiguration();
    c.isBandwidthControlEnabled = true;
    c.configurationType = ConfigurationType.MANUAL;
    c.outgoingBandwidth = 80;
    c.allocationType = type;
    c.allocatedBandwidthForAllDays = allDays;
    return c;
  }

  /** slots: from, to (minutes) and share; ids 100, 103, ... */
  private static BwUserProfile profile(Day day, int... slots) {
    var p = new BwUserProfile(1, 1);
    p.days.add(day);
    // The varargs are read in triples; a count that is not a multiple of 3 throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < slots.length; i += 3) {
      var s = new BwUserProfileSlot(100 + i, 1);
      s.from = BwUserProfileSlot.minuteToTime(slots[i]);
      s.to = BwUserProfileSlot.minuteToTime(slots[i + 1]);
      s.bandwidth = slots[i + 2];
      p.timeSlots.add(s);
    }
    return p;
  }

  private static String calculate(BwConfiguration c, BwUserProfile... profiles) throws Exception {
    var values = BwValidationValues.DEFAULT();
    values.minimumBandwidth = 20;
    var b = CurrentBandwidthCalculator.calculate(values, c, Set.of(profiles));
    return b.bandwidth + " " + b.matchType + " " + b.matchedSlotId + " " + b.isSufficient + " " + b.alertMessage;
  }

  @Test
  void allDays() throws Exception {
    // 25% of 80 is 20, equal to the minimum, so it is sufficient.
    assertEquals("20 ALL_DAYS null true null", calculate(config(AllocationType.ALL_DAYS, 25)));
    // 24% of 80 is 19.2, reported as 19. That is below 20, so the result is insufficient and
    // carries the alert.
    assertEquals("19 ALL_DAYS null false Minimum required bandwidth is 20 Mbps", calculate(config(AllocationType.ALL_DAYS, 24)));
  }

  @Test
  void specificDays() throws Exception {
    int now = LocalTime.now().toSecondOfDay() / 60;
    assumeTrue(now > 0); // a slot ending at 00:00 ends at midnight
    var today = Day.current();
    // today.id % 7 + 1 gives 1 for id 7, else id + 1. Its 75% all-day slot must be ignored because
    // it is not today's.
    var otherDay = profile(Day.convert(today.id % 7 + 1), 0, 1440, 75);
    var c = config(AllocationType.SPECIFIC_DAYS, null);
    assertEquals("20 SLOT_IN_SPECIFIC_DAYS 103 true null",
        calculate(c, otherDay, profile(today, 0, now, 10, now, Math.min(now + 5, 1440), 25)));
    // With no slot covering now, the full 80 Mbps applies.
    assertEquals("80 NO_SLOT_IN_SPECIFIC_DAYS null true null", calculate(c, otherDay, profile(today, 0, now, 10)));
    assertEquals("80 NO_SLOT_IN_SPECIFIC_DAYS null true null", calculate(c, otherDay));
  }

  @Test
  void disabledAndAutomatic() throws Exception {
    var c = config(AllocationType.ALL_DAYS, 1);
    c.isBandwidthControlEnabled = false;
    // A disabled control yields no bandwidth or match, whatever share is set.
    assertEquals("null null null true null", calculate(c));
    c.isBandwidthControlEnabled = true;
    c.configurationType = ConfigurationType.AUTOMATIC;
    assertThrows(UnexpectedDBDataException.class, () -> calculate(c));
  }

  @Test
  void bwConfigurationChecker() throws Exception {
    var checker = new BwConfigurationChecker();
    // A freshly reset home has bandwidth settings enabled.
    assertTrue(checker.isBandwidthSettingsEnabled());
    TestHome.write(TestHome.WINTRE.resolve("faultbridge.conf"), "no-trace-of-wintre=true\n");
    FaultBridgeFetcher.reload();
    assertFalse(checker.isBandwidthSettingsEnabled());
    TestHome.reset();
    TestHome.write(TestHome.WINTRE.resolve("wintre_settings.conf"), "isBandwidthSettingsEnabled=false\n");
    // The settings file is read only when the validation values are reloaded.
    WintreData.ValidationValues.reload(WintreInstances.AppServerInstance.getEventLogger());
    assertFalse(checker.isBandwidthSettingsEnabled());
  }
}
