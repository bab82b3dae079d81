/*
 * Builds one shared server home per JVM in the static initialiser, before any test can read the
 * class constants, and offers helpers that later tests use to put it back between cases. Setup
 * stops any nginx still running in an old home, deletes that tree, lays the home out, applies the
 * two schemas, then reads the listen port from the generated nginx.conf, and a shutdown hook stops
 * nginx at exit. reset, sql and write all act on this one home and database, so the test classes
 * share state and each of them resets it before and after every case.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1;

import com.adventnet.db.persistence.Database;
import com.me.devicemanagement.framework.server.WintreHost;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.faultbridge.FaultBridgeFetcher;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;
import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The server home all tests share (the surefire `server.home`): laid out afresh once per run, as
 * the host stand-in lays it out, with both schemas applied; nginx is stopped when the run ends.
 */
public final class TestHome {

  /**
   * server.home has to be set; without it Paths.get receives null and throws, and class
   * initialisation fails.
   */
  public static final Path HOME = Paths.get(System.getProperty("server.home")).toAbsolutePath();
  public static final Path WINTRE = HOME.resolve("conf/DeviceManagementOnpremise/Wintre");
  public static final Path NGINX_CONF = HOME.resolve("nginx/conf/nginx.conf");
  public static final int PORT;

  static {
    try {
      if (Files.exists(HOME)) {
        // An nginx left running from an earlier run is stopped before the tree it serves from is
        // removed.
        NginxServerUtils.stopNginxServer(HOME.toString());
        try (Stream<Path> paths = Files.walk(HOME)) {
          // Reverse order visits children before their parents, so each directory is already empty
          // when its delete runs; a false result from File.delete is ignored.
          paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
      }
      WintreHost.layout(HOME);
      Database.runScript("wintre/schema.sql");
      Database.runScript("host/schema.sql");
      Matcher port = Pattern.compile("listen 127\\.0\\.0\\.1:(\\d+)").matcher(Files.readString(NGINX_CONF));
      PORT = port.find() ? Integer.parseInt(port.group(1)) : 80;
      Runtime.getRuntime().addShutdownHook(new Thread(TestHome::stopNginx));
    } catch (Exception ex) {
      // Any setup failure becomes a class initialisation failure, so tests fail at once instead of
      // running on a half-built home.
      throw new ExceptionInInitializerError(ex);
    }
  }

  private TestHome() {
  }

  /**
   * Empties Wintre's tables, puts the shipped settings files back, removes faultbridge.conf and drops the module's caches.
   */
  public static void reset() throws Exception {
    // Also marks every HostMessage as not shown, so each alert check starts with an empty shown
    // list.
    sql("DELETE FROM BandwidthConfigurationLog", "DELETE FROM BandwidthConfiguration", "UPDATE HostMessage SET IS_SHOWN = FALSE");
    Files.copy(Paths.get("src/main/server-home/conf/DeviceManagementOnpremise/Wintre/wintre_settings.conf"),
        WINTRE.resolve("wintre_settings.conf"), StandardCopyOption.REPLACE_EXISTING);
    Files.copy(Paths.get("stubs/server-home/conf/agents.conf"), HOME.resolve("conf/agents.conf"), StandardCopyOption.REPLACE_EXISTING);
    Files.deleteIfExists(WINTRE.resolve("faultbridge.conf"));
    // The caches are reloaded only after the files are restored, so they pick up the shipped
    // settings and the absence of faultbridge.conf.
    WintreData.ValidationValues.reload(WintreInstances.AppServerInstance.getEventLogger());
    FaultBridgeFetcher.reload();
  }

  public static void write(Path file, String content) throws IOException {
    Files.writeString(file, content);
  }

  public static void sql(String... statements) throws Exception {
    try (Connection connection = Database.connect(); Statement statement = connection.createStatement()) {
      for (String sql : statements) {
        statement.execute(sql);
      }
    }
  }

  public static void stopNginx() {
    try {
      NginxServerUtils.stopNginxServer(HOME.toString());
    } catch (Exception ex) {
      // Errors are only printed, because this also runs as the shutdown hook, where a thrown
      // exception has no caller.
      ex.printStackTrace();
    }
  }
}
