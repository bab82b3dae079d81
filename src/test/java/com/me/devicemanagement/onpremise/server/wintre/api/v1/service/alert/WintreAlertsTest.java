/*
 * Checks the three Wintre host alerts: which ones are shown after a failed start, after a
 * low-bandwidth warning and after the first stored configuration, and how each renders for user 1
 * (admin text with links) and user 2 (technician text). Before and after each case the home is
 * reset and EventData's first-use flag is forced back to true through reflection, because
 * WintreAlerts holds that EventData in a static and the flag only ever goes from first use to not.
 * shown lists the names of the shown messages, and render takes one shown row through
 * WintreMsgHandler.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.alert;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.TestHome;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.AllocationType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.ConfigurationType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.MinBandwidthWarningType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwConfiguration;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances.AppServerInstance;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.ws.rs.core.MultivaluedHashMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WintreAlertsTest {

  static final String LOW = WintreAlerts.LOW_BANDWIDTH_ALERT, FAILURE = WintreAlerts.WINTRE_FAILURE_ALERT, FEATURE = WintreAlerts.WINTRE_FEATURE_ALERT;
  final EventLogger event = AppServerInstance.getEventLogger();

  @BeforeEach
  @AfterEach
  void reset() throws Exception {
    TestHome.reset();
    // First use ends for good once a configuration is seen; earlier test classes may have ended it.
    Field eventData = WintreAlerts.class.getDeclaredField("EVENT_DATA"), first = EventData.class.getDeclaredField("isFirstGetAPI");
    // EVENT_DATA is static, so it is read with get(null); its isFirstGetAPI AtomicBoolean is then
    // set back to true.
    eventData.setAccessible(true);
    first.setAccessible(true);
    ((AtomicBoolean) first.get(eventData.get(null))).set(true);
  }

  static List<Object> shown() {
    // The order comes from getShownMessages, and the assertions expect LOW, FAILURE, FEATURE in
    // that order.
    return MessageProvider.getInstance().getShownMessages().stream().map(row -> row.get("MSG_NAME")).toList();
  }

  static String render(String msgName, long userId) {
    // findFirst().get() throws NoSuchElementException when the alert is not shown, so the caller
    // has to show or unhide it first.
    Row row = MessageProvider.getInstance().getShownMessages().stream().filter(r -> msgName.equals(r.get("MSG_NAME"))).findFirst().get();
    // Empty list and map go in as the extra arguments; the result is only inspected through its
    // toString.
    return new WintreMsgHandler().modifyMessageContent(row, userId, new ArrayList<>(), new MultivaluedHashMap<>()).toString();
  }

  @Test
  void showsFeatureOnFirstUseFailureWithNoInstanceLowBandwidthOnAWarningAndHidesAll() throws Exception {
    // A failed start (no main XML) leaves no instance and updates the alerts.
    Path xml = TestHome.WINTRE.resolve("wintre_main_configuration.xml"), aside = xml.resolveSibling("main.xml.off");
    // Moving the main XML aside makes initialize fail; finally moves it back even if initialize
    // throws, so later cases still have the file.
    Files.move(xml, aside);
    try {
      AppServerInstance.initialize();
    } finally {
      Files.move(aside, xml);
    }
    // FAILURE because no instance started and FEATURE because no configuration exists yet.
    assertEquals(List.of(FAILURE, FEATURE), shown());

    // A stored warning of 1 with type CURRENT makes the next showOrHideAlerts add the
    // low-bandwidth alert.
    WintreData.ValidationValues.updateWarnMinimumBandwidth(event, 1, MinBandwidthWarningType.CURRENT);
    WintreAlerts.showOrHideAlerts(event);
    assertEquals(List.of(LOW, FAILURE, FEATURE), shown());
    // hideAll clears every alert even though the warning is still stored.
    WintreAlerts.hideAll(event);
    assertEquals(List.of(), shown());

    // A stored configuration ends first use.
    BwConfiguration c = new BwConfiguration();
    // Only the two types are set; storing any configuration ends first use, so the next refresh
    // drops FEATURE while LOW and FAILURE stay.
    c.configurationType = ConfigurationType.MANUAL;
    c.allocationType = AllocationType.ALL_DAYS;
    WintreData.Configuration.add(c);
    WintreAlerts.showOrHideAlerts(event);
    assertEquals(List.of(LOW, FAILURE), shown());
  }

  @Test
  void rendersEachShownAlertWithAdminLinksAndTechnicianWording() throws Exception {
    // Rendering reads the stored warning; unhiding each alert directly puts its row in the shown
    // list without going through showOrHideAlerts.
    WintreData.ValidationValues.updateWarnMinimumBandwidth(event, 1, MinBandwidthWarningType.CURRENT);
    for (String msgName : List.of(LOW, FAILURE, FEATURE)) {
      MessageProvider.getInstance().unhideMessage(msgName);
    }
    String links = "LINK_0={name=best practices, type=link, value=/help/admin/network-settings/bandwidth-best-practices.html, target=_blank}, "
        + "LINK_1={name=bandwidth settings, type=link, value=/webclient#/uems/admin/network-settings, target=_blank}";

    // User 1 gets #{LINK_0} and #{LINK_1} placeholders plus their link attributes.
    String admin = render(LOW, 1);
    assertTrue(admin.contains("for now is below the recommended minimum. Agents may take longer to reach the server. See the #{LINK_0} and change the #{LINK_1}.")
        && admin.contains(links), admin);
    // User 2 gets the numbers spelled out (1 allocated, 2 recommended) and no message attributes.
    String tech = render(LOW, 2);
    assertTrue(tech.contains("for now is below the recommended minimum. Allocated: 1 Mbps, recommended minimum: 2 Mbps. Contact")
        && tech.contains("messageAttributes={}"), tech);
    // Switching the type to ANY_DAY changes only the time phrase of the same message.
    WintreData.ValidationValues.updateWarnMinimumBandwidth(event, 1, MinBandwidthWarningType.ANY_DAY);
    assertTrue(render(LOW, 2).contains("for some days or time slots is below the recommended minimum. Allocated"));

    assertTrue(render(FAILURE, 1).contains("runs without throttling. Check the web server configuration"));
    assertTrue(render(FAILURE, 2).contains("could not be applied to the web server. Contact your administrator"));

    admin = render(FEATURE, 1);
    assertTrue(admin.contains("See the #{LINK_0} and open the #{LINK_1}.") && admin.contains(links), admin);
    assertTrue(render(FEATURE, 2).contains("Your administrator can now limit"));
  }
}
