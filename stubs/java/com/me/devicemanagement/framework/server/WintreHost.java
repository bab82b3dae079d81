// Stands in for the host application server: loads the Wintre module as the server does at start-up.
package com.me.devicemanagement.framework.server;

import com.adventnet.db.persistence.Database;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.HostConf;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.alert.WintreMsgHandler;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WebserverStartedStatus;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;
import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Map;
import java.util.stream.Stream;

import javax.ws.rs.core.MultivaluedHashMap;

/**
 * Usage: WintreHost &lt;server home folder&gt;. Lays the folder out when it is empty, applies the schemas,
 * initialises Wintre, prints the status (starting nginx unthrottled itself when Wintre did not start it) and
 * the shown home-page alerts, then runs the scheduler (printing the alerts after each scheduled task) until
 * stopped; stopping it stops nginx.
 */
public class WintreHost {
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: WintreHost <server home folder>");
            System.exit(2);
        }
        Path home = Paths.get(args[0]).toAbsolutePath();
        if (!Files.exists(home) || isEmpty(home)) {
            layout(home);
        }
        // Module classes read server.home when they load.
        System.setProperty("server.home", home.toString());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                ApiFactoryProvider.getSchedulerAPI().shutdown();
                NginxServerUtils.stopNginxServer(home.toString());
                System.out.println("Stopped; nginx running: " + NginxServerUtils.isNginxServerRunning(home.toString()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }));
        Database.runScript("wintre/schema.sql");
        Database.runScript("host/schema.sql");
        ApiFactoryProvider.getSchedulerAPI().setAfterTaskHook(name -> printAlerts("after " + name));

        WebserverStartedStatus status = WintreInstances.AppServerInstance.initialize();
        System.out.println("Wintre initialize():\n" + status);
        if (!status.isStarted) {
            // The server starts its web server itself when Wintre did not, from its own conf: no limits.
            Files.copy(Paths.get("stubs/server-home/nginx/conf/nginx.conf"), home.resolve("nginx/conf/nginx.conf"),
                    StandardCopyOption.REPLACE_EXISTING);
            NginxServerUtils.startNginxServer(home.toString());
            System.out.println("Wintre did not start nginx; the host started it unthrottled, running: "
                    + NginxServerUtils.isNginxServerRunning(home.toString()));
        }
        printAlerts("after start");
        Thread.currentThread().join();
    }

    /** Copies the module's settings files (src/main/server-home) and the host's (stubs/server-home) into home. */
    public static void layout(Path home) throws IOException {
        copyTree(Paths.get("src/main/server-home"), home);
        copyTree(Paths.get("stubs/server-home"), home);
        Files.createDirectories(home.resolve("nginx/logs"));
        Files.createDirectories(home.resolve("nginx/temp"));
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static boolean isEmpty(Path folder) throws IOException {
        try (Stream<Path> entries = Files.list(folder)) {
            return entries.findAny().isEmpty();
        }
    }

    /** Renders each shown message through WintreMsgHandler for every user in host.conf. */
    private static synchronized void printAlerts(String when) {
        try {
            var messages = MessageProvider.getInstance().getShownMessages();
            System.out.println("Home-page alerts shown " + when + ": " + messages.size());
            var users = HostConf.read("host.conf").stringPropertyNames().stream()
                    .filter(key -> key.matches("user\\.\\d+\\.roles")).sorted().toList();
            for (Row row : messages) {
                for (String user : users) {
                    Map message = new WintreMsgHandler().modifyMessageContent(row,
                            Long.valueOf(user.split("\\.")[1]), new ArrayList<>(), new MultivaluedHashMap<>());
                    System.out.println("  " + row.get("MSG_NAME") + " for user " + user.split("\\.")[1]
                            + " (" + HostConf.get(user) + ")\n    title: " + message.get("title")
                            + "\n    content: " + message.get("content") + "\n    links: " + message.get("messageAttributes"));
                }
            }
        } catch (Exception ex) {
            System.out.println("Could not render the home-page alerts: " + ex);
        }
    }
}
