// Stands in for the host server's framework: drives Debian's nginx binary with <server home>/nginx as its prefix.
package com.me.devicemanagement.onpremise.start.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * nginx runs as "nginx -p home/nginx/ -c conf/nginx.conf -e logs/error.log"; its conf names the pid
 * file logs/nginx.pid. Running means that pid file names a live nginx process.
 */
public class NginxServerUtils {
    private static final String NGINX = "/usr/sbin/nginx";
    private static final Duration WAIT = Duration.ofSeconds(5);

    private record Result(int exitCode, String output) { }

    /** Starts nginx and waits a few seconds for it to run; returns what nginx printed. */
    public static String startNginxServer(String serverHome) throws IOException, InterruptedException {
        Result result = nginx(serverHome);
        if (result.exitCode == 0) {
            waitUntil(() -> isNginxServerRunning(serverHome), WAIT);
        }
        return result.output;
    }

    public static boolean startNginxLite(String serverHome, Duration wait) throws IOException, InterruptedException {
        return nginx(serverHome).exitCode == 0 && waitUntil(() -> isNginxServerRunning(serverHome), wait);
    }

    public static void stopNginxServer(String serverHome) throws InterruptedException {
        if (!stopNginxLite(serverHome, WAIT)) {
            nginxForceStop(serverHome);
        }
    }

    /** Asks nginx to stop (SIGTERM) and waits for it; true when it is not running. */
    public static boolean stopNginxLite(String serverHome, Duration wait) throws InterruptedException {
        master(serverHome).ifPresent(ProcessHandle::destroy);
        return waitUntil(() -> !isNginxServerRunning(serverHome), wait);
    }

    /** Kills nginx and its workers; true when it is not running. */
    public static boolean nginxForceStop(String serverHome) throws InterruptedException {
        master(serverHome).ifPresent(master -> {
            master.descendants().forEach(ProcessHandle::destroyForcibly);
            master.destroyForcibly();
        });
        boolean stopped = waitUntil(() -> !isNginxServerRunning(serverHome), WAIT);
        if (stopped) {
            pidFile(serverHome).toFile().delete();
        }
        return stopped;
    }

    public static boolean isNginxServerRunning(String serverHome) {
        return master(serverHome).isPresent();
    }

    /** "nginx -t" on the conf. */
    public static boolean isNginxConfValid(String serverHome) throws IOException, InterruptedException {
        return nginx(serverHome, "-t").exitCode == 0;
    }

    private static Path pidFile(String serverHome) {
        return Paths.get(serverHome, "nginx", "logs", "nginx.pid");
    }

    /** The live nginx master named by the pid file (a process that exited but was not reaped has no command). */
    private static Optional<ProcessHandle> master(String serverHome) {
        try {
            long pid = Long.parseLong(Files.readString(pidFile(serverHome)).trim());
            return ProcessHandle.of(pid)
                    .filter(ProcessHandle::isAlive)
                    .filter(handle -> handle.info().command().map(command -> command.endsWith("nginx")).orElse(false));
        } catch (IOException | NumberFormatException ex) {
            return Optional.empty();
        }
    }

    private static Result nginx(String serverHome, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(NGINX, "-p", Paths.get(serverHome, "nginx") + "/",
                "-c", "conf/nginx.conf", "-e", "logs/error.log"));
        command.addAll(List.of(args));
        // Output goes to a file: the daemonised master keeps the descriptors it inherits.
        File output = File.createTempFile("nginx", ".out");
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
            boolean exited = process.waitFor(WAIT.toMillis(), TimeUnit.MILLISECONDS);
            if (!exited) {
                process.destroyForcibly();
            }
            return new Result(exited ? process.exitValue() : -1, Files.readString(output.toPath()));
        } finally {
            output.delete();
        }
    }

    private static boolean waitUntil(BooleanSupplier condition, Duration wait) throws InterruptedException {
        long end = System.nanoTime() + wait.toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            Thread.sleep(100);
        }
        return true;
    }
}
