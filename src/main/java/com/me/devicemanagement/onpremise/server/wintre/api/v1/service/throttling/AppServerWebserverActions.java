/*
 * Implements the application server's webserver operations by handing each one to NginxServerUtils
 * with the server.home system property, and records an event through the shared EventLogger before
 * or after each call. The start, stop and check methods let exceptions reach the caller.
 * quickRestart catches them and always answers with a RestartOutput.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.WebserverActions;
import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;

import java.time.Duration;
import java.time.Instant;

public class AppServerWebserverActions implements WebserverActions {

    /**
     * Read once when the class loads, so the four delegating methods do not see a later change to
     * the property.
     */
    private static final String serverHome = System.getProperty("server.home");
    private final EventLogger event;

    public AppServerWebserverActions(EventLogger event) {
        this.event = event;
    }

    @Override
    public String startNginx() throws Exception {
        event.webserverActions.START_WEBSERVER();
        return NginxServerUtils.startNginxServer(serverHome);
    }

    @Override
    public void stopNginx() throws Exception {
        event.webserverActions.STOP_WEBSERVER();
        NginxServerUtils.stopNginxServer(serverHome);
    }

    @Override
    public boolean isNginxRunning() throws Exception {
        final boolean isRunning = NginxServerUtils.isNginxServerRunning(serverHome);
        event.webserverActions.IS_WEBSERVER_RUNNING(isRunning);
        return isRunning;
    }

    @Override
    public boolean isNginxConfValid() throws Exception {
        final boolean isValid = NginxServerUtils.isNginxConfValid(serverHome);
        event.webserverActions.IS_WEBSERVER_CONF_VALID(isValid);
        return isValid;
    }
    
    @Override
    public RestartOutput quickRestart() {
    	Instant start = Instant.now();
    	try {
    		// Read again on each quick restart, so this method uses the property's current value.
    		String serverHome = System.getProperty("server.home");
    		
    		event.webserverActions.STOPPING_WEBSERVER_LITE_FOR_QUICK_RESTART();
    		// A lite stop gets up to ten seconds, and a forced stop is tried only if it reports
    		// failure. If the forced stop fails too, the result is a zero duration and no success.
    		if(!NginxServerUtils.stopNginxLite(serverHome, Duration.ofSeconds(10))) {
    			event.webserverActions.STOPPING_WEBSERVER_FORCED_FOR_QUICK_RESTART();
    			if(!NginxServerUtils.nginxForceStop(serverHome)){
    				return new RestartOutput(0, false);
    			}
    		}
    		// Timing restarts after the stop, so a successful result covers only the start phase;
    		// e.g. a start that finishes 800 ms after the stop reports 800.
    		Instant stoppedTime = Instant.now();
    		event.webserverActions.STARTING_WEBSERVER_LITE_FOR_QUICK_RESTART();
    		// A failed lite start is logged and reported as a failed restart.
    		if(!NginxServerUtils.startNginxLite(serverHome, Duration.ofSeconds(10))) {
    			event.webserverActions.WEBSERVER_NOT_RUNNING_IN_LITE_CHECK();
    			return new RestartOutput(Duration.between(stoppedTime, Instant.now()).toMillis(), false);
    		}
    		return new RestartOutput(Duration.between(stoppedTime, Instant.now()).toMillis(), true);
        }
        catch(Exception ex) {
        	event.webserverActions.EXCEPTION_IN_QUICK_RESTARTING_NGINX(ex);
        	// On an exception the duration runs from the method's entry, so it also includes any
        	// stop time.
        	return new RestartOutput(Duration.between(start, Instant.now()).toMillis(), false);
        }
    }
}
