/*
 * Tests how the app-server Wintre instance starts nginx from the shipped module file, a stub
 * host.conf and a stub nginx.conf. Fresh copies of these files are made before and after every
 * test, after nginx is stopped. The tests check the returned WebserverStartedStatus flags and the
 * side effects: whether nginx runs, the exact conf text and the backup. Throttling is measured by
 * how many of 20 quick requests to /store/ nginx answers with 503.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.TestHome;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.faultbridge.FaultBridgeFetcher;
import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances.AppServerInstance.initialize;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WintreInstancesTest {

  private static final String HOME = TestHome.HOME.toString();
  private static final Path MODULE = TestHome.WINTRE.resolve("wintre_agent_module.xml");
  /**
   * The tests overwrite this file with product code and summary-server settings.
   */
  private static final Path HOST = TestHome.HOME.resolve("conf/host.conf");

  /**
   * The same method runs before and after each test, so no test meets a running nginx or edited
   * files left by another.
   */
  @BeforeEach
  @AfterEach
  void reset() throws Exception {
    TestHome.stopNginx();
    TestHome.reset();
    Files.copy(Paths.get("src/main/server-home/conf/DeviceManagementOnpremise/Wintre/wintre_agent_module.xml"), MODULE, REPLACE_EXISTING);
    Files.copy(Paths.get("stubs/server-home/conf/host.conf"), HOST, REPLACE_EXISTING);
    Files.copy(Paths.get("stubs/server-home/nginx/conf/nginx.conf"), TestHome.NGINX_CONF, REPLACE_EXISTING);
  }

  @Test
  void startsNginxThrottledOnTheShippedFiles() throws Exception {
    WebserverStartedStatus status = initialize();
    assertTrue(status.isStarted && status.isThrottlingApplied);
    assertTrue(NginxServerUtils.isNginxConfValid(HOME) && NginxServerUtils.isNginxServerRunning(HOME));
    // The regex requires a 1m zone at 600 requests a minute and a store location block. That block
    // must limit connections to 10 and use the same zone, matched by the \1 backreference.
    assertTrue(conf().matches("(?s).*limit_req_zone \\S+ zone=(\\S+):1m rate=600r/m;.*# wintre-location-start store\\s+"
        + "limit_conn \\S+ 10;\\s+limit_req zone=\\1;\\s+# wintre-location-end store.*"), conf());
    int rejected = rejected();
    // 600 per minute is 10 per second, so some of 20 rapid requests should be refused, but not all
    // of them.
    assertTrue(rejected > 0 && rejected < 20, "503s: " + rejected);
  }

  @Test
  void skipsOffTheAllowedProductsOnASummaryServerAndWithoutSettings() throws Exception {
    String original = conf();
    // Three cases: a product code outside the allowed ones, a summary server, and (null) the
    // restored host.conf with the settings file deleted.
    for (String host : new String[] {"productcode=XYZ", "productcode=PMP\nsummaryServer=true", null}) {
      if (host == null) {
        // The earlier iterations overwrote host.conf, so it is restored to isolate the
        // missing-settings case.
        Files.copy(Paths.get("stubs/server-home/conf/host.conf"), HOST, REPLACE_EXISTING);
        Files.delete(TestHome.WINTRE.resolve("wintre_settings.conf"));
      } else {
        TestHome.write(HOST, host);
      }
      assertFalse(initialize().isStarted, host);
    }
    assertFalse(NginxServerUtils.isNginxServerRunning(HOME));
    // No case may start nginx or alter its conf.
    assertEquals(original, conf());
  }

  @Test
  void acceptsANonDefaultProfileBesideTheDefaultOfItsMajorGroup() throws Exception {
    // Adds a second profile in the agent major group just before the minor_profile block closes.
    module("</minor_profile>", "<profile name=\"agent_night\" major_group=\"agent\"/></minor_profile>");
    assertTrue(initialize().isThrottlingApplied);
  }

  @Test
  void quickRestartFailsWhenNginxDoesNotComeBack() throws Exception {
    NginxServerUtils.startNginxServer(HOME);
    // The port stays bound for the rest of the block, so nginx cannot listen on it and fails to
    // come back after the restart.
    try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      String listen = "listen 127.0.0.1:" + TestHome.PORT + ";";
      TestHome.write(TestHome.NGINX_CONF, conf().replace(listen, listen + " listen 127.0.0.1:" + taken.getLocalPort() + ";"));
      assertFalse(new AppServerWebserverActions(WintreInstances.AppServerInstance.getEventLogger()).quickRestart().isSuccess);
    }
  }

  @Test
  void failsOnAProfileMinorGroupHoldingMinorAndRequestGroups() throws Exception {
    // valid but for the rule: the groups hold the nested minor group too
    module("(<request(_groups)? name=\"store\")", "<minor_group name=\"x\"/>$1");
    // module() uses replaceAll, so a minor_group element is inserted before every store request or
    // request group.
    WebserverStartedStatus status = initialize();
    assertFalse(status.isStarted || status.isThrottlingApplied);
    // A failed start keeps no instance.
    assertFalse(WintreInstances.AppServerInstance.hasInstance());
  }

  @Test
  void restoresAConfNginxRefusesAndStartsUnthrottled() throws Exception {
    String original = conf();
    module("<connection value=\"10\"/>", "<connection value=\"70000\"/>"); // limit_conn takes at most 65535
    WebserverStartedStatus status = initialize();
    // nginx still runs, but without limits.
    assertTrue(status.isStarted && !status.isThrottlingApplied);
    // The conf nginx refused is replaced by the original, byte for byte.
    assertEquals(original, conf());
    assertEquals(0, rejected());
  }

  @Test
  void reinitializeRestoresAndRethrottlesAndNoTraceShutsDownFully() throws Exception {
    String original = conf();
    assertTrue(initialize().isThrottlingApplied);
    String throttled = conf();
    // reinitialize throttles the original conf again rather than the already throttled one. So the
    // backup holds the original and the result equals the first throttled conf.
    assertTrue(WintreInstances.AppServerInstance.reinitialize().isThrottlingApplied);
    assertEquals(original, Files.readString(TestHome.WINTRE.resolve("backup/0_nginx.conf")));
    assertEquals(throttled, conf());
    assertTrue(rejected() > 0);

    TestHome.write(TestHome.WINTRE.resolve("faultbridge.conf"), "no-trace-of-wintre=true\n");
    // The switch in faultbridge.conf takes effect only after this reload.
    FaultBridgeFetcher.reload();
    // With the switch on, nginx still starts, but with the original conf and no 503s.
    assertTrue(WintreInstances.AppServerInstance.reinitialize().isStarted);
    assertEquals(original, conf());
    assertEquals(0, rejected());
  }

  private static String conf() throws Exception {
    return Files.readString(TestHome.NGINX_CONF);
  }

  private static void module(String from, String to) throws Exception {
    // from is a regex and to may use its groups, as in $1.
    TestHome.write(MODULE, Files.readString(MODULE).replaceAll(from, to));
  }

  /** 503s among 20 quick requests to /store/ (refused connections throw). */
  private static int rejected() throws Exception {
    int count = 0;
    for (int i = 0; i < 20; i++) {
      HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + TestHome.PORT + "/store/").openConnection();
      // getResponseCode returns 503 without throwing, while a refused connection throws and fails
      // the test.
      count += connection.getResponseCode() == 503 ? 1 : 0;
      connection.disconnect();
    }
    return count;
  }
}
