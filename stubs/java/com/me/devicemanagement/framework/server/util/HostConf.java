// Stands in for the host server's framework: its settings files under <server.home>/conf (host.conf, agents.conf).
package com.me.devicemanagement.framework.server.util;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Read on every call, so a user may edit the files while the server runs. host.conf holds the product
 * code, the summary-server flag, the users and their roles, and what the module saves (email addresses,
 * push users).
 */
public class HostConf {
    public static synchronized Properties read(String fileName) {
        Properties props = new Properties();
        Path file = file(fileName);
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                props.load(reader);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return props;
    }

    public static String get(String key) {
        return read("host.conf").getProperty(key);
    }

    public static synchronized void set(String key, String value) {
        Properties props = read("host.conf");
        props.setProperty(key, value);
        try (Writer writer = Files.newBufferedWriter(file("host.conf"))) {
            props.store(writer, "host settings");
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private static Path file(String fileName) {
        return Paths.get(System.getProperty("server.home"), "conf", fileName);
    }
}
