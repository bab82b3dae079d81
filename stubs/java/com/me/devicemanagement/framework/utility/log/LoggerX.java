// Stands in for the host server's framework: a named logger over java.util.logging.
package com.me.devicemanagement.framework.utility.log;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggerX {

    private final Logger logger;

    /**
     * The logger gets its own handler that passes every level, so its own level alone decides
     * what is written (INFO unless setDebugLevel is called).
     */
    public LoggerX(String name) {
        logger = Logger.getLogger(name);
        synchronized (logger) {
            if (logger.getHandlers().length == 0) {
                Handler handler = new ConsoleHandler();
                handler.setLevel(Level.ALL);
                logger.addHandler(handler);
                logger.setUseParentHandlers(false);
                logger.setLevel(Level.INFO);
            }
        }
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warning(String message) {
        logger.warning(message);
    }

    public void warning(String message, Throwable thrown) {
        logger.log(Level.WARNING, message, thrown);
    }

    public void debug(String message) {
        logger.fine(message);
    }

    public void setDebugLevel() {
        logger.setLevel(Level.FINE);
    }

    public boolean isDebugLevel() {
        return logger.isLoggable(Level.FINE);
    }

    public void setInfoLevel() {
        logger.setLevel(Level.INFO);
    }
}
