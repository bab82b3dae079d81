/*
 * Checks that FaultBridgeFetcher parses faultbridge.conf on reload, serves that result from get,
 * and switches the app-server logger's debug level to match the file. Each case resets the home,
 * which deletes faultbridge.conf and reloads, so no file carries over between cases.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.faultbridge;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.TestHome;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FaultBridgeFetcherTest {

  @BeforeEach
  @AfterEach
  void reset() throws Exception {
    TestHome.reset();
  }

  @Test
  void readsOnceCachesAndSwitchesTheLoggerToDebugAndBack() throws Exception {
    // The value TRUE in capitals reads as true, and a key missing from the file, like
    // disable-ds-limiting, comes back empty.
    TestHome.write(TestHome.WINTRE.resolve("faultbridge.conf"),
        "no-trace-of-wintre=TRUE\nforce-ds-conn-count=dont-limit\nforce-direct-agent-conn-count=25\n"
            + "force-ds-group-bandwidth=40\nchange-mandatory-min=90\nenable-debug-logs-for-wintre=true\n");
    FaultBridge data = FaultBridgeFetcher.reload();
    assertTrue(data.noTraceForWintre.get());
    assertTrue(data.forceDSConnCount.get().isDontLimit());
    assertEquals(25, data.forceDirectAgentConnCount.get().getValue().get().get());
    assertEquals(40, data.forceDSBandwidth.get().getValue().get().intValue());
    assertEquals(90, data.mandatoryMin.get());
    assertTrue(data.disableDSLimiting.isEmpty());
    assertTrue(WintreInstances.AppServerInstance.getLogger().isDebugLevel());

    // get keeps returning the same cached object after the rewrite; only reload reads the new
    // file, and dropping enable-debug-logs-for-wintre turns debug level off again.
    TestHome.write(TestHome.WINTRE.resolve("faultbridge.conf"), "no-trace-of-wintre=false\n");
    assertSame(data, FaultBridgeFetcher.get());
    assertFalse(FaultBridgeFetcher.reload().noTraceForWintre.get());
    assertFalse(WintreInstances.AppServerInstance.getLogger().isDebugLevel());
  }

  @Test
  void malformedNumberIsNotCached() throws Exception {
    // An unparsable number leaves the field empty instead of failing the reload, and that result
    // is not kept: after the file is fixed, get sees 5 without a reload.
    TestHome.write(TestHome.WINTRE.resolve("faultbridge.conf"), "change-mandatory-min=soon\n");
    assertTrue(FaultBridgeFetcher.reload().mandatoryMin.isEmpty());
    TestHome.write(TestHome.WINTRE.resolve("faultbridge.conf"), "change-mandatory-min=5\n");
    assertEquals(5, FaultBridgeFetcher.get().mandatoryMin.get());
  }
}
