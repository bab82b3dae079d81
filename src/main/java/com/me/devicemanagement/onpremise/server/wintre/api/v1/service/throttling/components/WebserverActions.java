/*
 * Declares the nginx operations Wintre needs to start, stop, check and restart the webserver it
 * throttles; a quick restart reports its duration and success in a RestartOutput rather than
 * throwing.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components;

/**
 * What Wintre needs from the webserver it throttles.
 */
public interface WebserverActions {

    /**
     * Starts nginx and returns what it printed.
     */
    String startNginx() throws Exception;

    void stopNginx() throws Exception;

    boolean isNginxRunning() throws Exception;

    boolean isNginxConfValid() throws Exception;

    RestartOutput quickRestart();

    default boolean isNginxNotRunning() throws Exception {
        // Only negates isNginxRunning, so it throws whatever that throws.
        return !isNginxRunning();
    }

    class RestartOutput {
        public final long durationInMs;
        public final boolean isSuccess;

        public RestartOutput(long durationInMs, boolean isSuccess) {
            this.durationInMs = durationInMs;
            this.isSuccess = isSuccess;
        }
    }
}
