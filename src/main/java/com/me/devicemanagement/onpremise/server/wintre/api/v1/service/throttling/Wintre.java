/*
 * Drives throttling for one webserver. initialize reads the main XML configuration, builds the
 * profile applier and conf modifier, and backs up the webserver conf files. It then lets the
 * chosen WebserverStartAction apply throttling and start or restart the server. modifyConf writes
 * throttling into the conf files and restoreConf puts the backup back. The start and restart
 * methods go through WebserverActions and fall back to the restored conf when the throttled one
 * can't start. STATE records whether initialization applied throttling, and the methods that use
 * the configuration expect initialize to have run first.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling;

import com.me.devicemanagement.framework.utility.BooleanBiResult;
import com.me.devicemanagement.framework.utility.anno.NotNull;
import com.me.devicemanagement.framework.utility.file.FileX;
import com.me.devicemanagement.framework.utility.log.LoggerX;
import com.me.devicemanagement.framework.utility.xml.XMLMapper;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.alert.WintreAlerts;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.faultbridge.FaultBridgeFetcher;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.schedule.BwScheduleUtil;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.WebserverActions;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.confmodifier.NgxConfModifier;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.confmodifier.NgxVariable;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.conf.BW_LIMITING_SWITCH;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.conf.REQ_RATE_LIMITING_SWITCH;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.conf.WintreConfXML;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.WintreConfiguration;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.WintreXMLReader;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.apply.ApplicableProfiles;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.apply.WintreProfileApplier;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.exception.InvalidWintreConfigException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class Wintre {

  /**
   * INITIALIZED<br>
   * FAILED_INITIALIZING
   */
  public enum STATE {
    INITIALIZED,
    FAILED_INITIALIZING,
  }

  private final LoggerX logger;
  private final EventLogger event;
  private final FileX configurationXML;
  private final WebserverActions webserverActions;
  /**
   * Null until initialize sets it; stateShouldNotBe only logs a mismatch and never stops the call.
   */
  private STATE state;
  /**
   * These three are set only by initialize, so using the other methods before it leaves them null.
   */
  private WintreConfiguration configuration;
  private WintreProfileApplier profileApplier;
  private NgxConfModifier confModifier;


  /**
   * Create an Independent Instance
   */
  public Wintre(LoggerX initialLogger, FileX configurationXML, WebserverActions webserverActions) throws IOException {
    logger = initialLogger;
    event = new EventLogger(logger);
    this.configurationXML = configurationXML.requiresExist();
    this.webserverActions = webserverActions;
  }


  public WebserverStartedStatus initializeAndStart() {
    return initialize(WebserverStartAction.START);
  }

  public WebserverStartedStatus initializeAndRestart() {
    return initialize(WebserverStartAction.RESTART);
  }

  /**
   * initialize
   */
  public WebserverStartedStatus initialize(@NotNull WebserverStartAction action) {
    try {
      event.initialization.INITIALIZING_ACTION(action);
      switch (action) {
        case START , RESTART -> {
          try {
            event.initialization.GOING_TO_READ_MAIN_CONF();
            var confModel = (WintreConfXML) XMLMapper.map(logger, configurationXML, new WintreConfXML());
            event.initialization.SUCCESSFULLY_READ_MAIN_XML();
            configuration = WintreXMLReader.readConfiguration(event, confModel);
            profileApplier = new WintreProfileApplier(configuration, event);
            confModifier = new NgxConfModifier(
                configuration.getWebserverConfFiles(), configuration.getConstants().getBackupPath(),
                configuration.getMarkers(), event
            );
            // The backup is taken before action.act, so the untouched conf is kept for restoreConf
            // if the throttled conf later fails to start.
            confModifier.backupConf();
          }
          catch (Exception ex) {
            event.initialization.failed.CANT_READ_CONFIGURATION_XML(configurationXML);
            throw ex;
          }
          var status = action.act(this);
          if (status.isThrottlingApplied) {
            event.initialization.success.THROTTLING_APPLIED_ONSTART();
            jump(STATE.INITIALIZED);
          }
          else {
            event.initialization.failed.UNABLE_TO_APPLY_THROTTLING(status);
            jump(STATE.FAILED_INITIALIZING);
          }
          return status;
        }
      }
    }
    catch (Exception ex) {
      // Catches any exception, including one rethrown from the configuration block or one raised
      // by a null action in the switch.
      event.initialization.failed.FAILED_INITIALIZATION(ex);
      jump(STATE.FAILED_INITIALIZING);
    }

    /*
     * Append the alerts in extreme cases.
     */
    WintreAlerts.showOrHideAlerts(getEventLogger());

    // Reached only after an exception, because the switch branch always returns. A failed START
    // reports not started, while a failed RESTART reports the server as started without
    // throttling.
    return (action == WebserverStartAction.START)
        ? WebserverStartedStatus.notStarted()
        : WebserverStartedStatus.notThrottled();
  }

  private void stateShouldNotBe(STATE state) {
    if (this.state == state) {
      event.STATE_SHOULD_NOT_BE(state);
    }
  }

  private STATE jump(STATE state) {
    this.state = state;
    return this.state;
  }

  ////////////////////////////////////////////
  // Getters
  ////////////////////////////////////////////

  public STATE getState() {
    return state;
  }

  public WintreConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * apply Profile
   */
  public void applyProfile(ApplicableProfiles applicableProfiles) throws InvalidWintreConfigException {
    stateShouldNotBe(STATE.FAILED_INITIALIZING);
    profileApplier.applyProfile(applicableProfiles);
  }

  /**
   * Apply the configuration changes into the nginx.conf file
   */
  public boolean modifyConf() {
    stateShouldNotBe(STATE.FAILED_INITIALIZING);

    event.confModify.PRE_CHECK_BEFORE_MODIFICATION(configuration);

    // Bandwidth limiting needs all three: the constants switch ON, the UI setting enabled and the
    // bandwidth flag in the validation data. When any of them is off, null is passed as the usable
    // bandwidth.
    boolean isBandwidthLimitingEnabled = (
        configuration.getConstants().getBandwidthLimiting() == BW_LIMITING_SWITCH.ON
            && configuration.isBandwidthThrottlingEnabledInUI()
            // Ensure SYSTEM AND LOCATION throttling is ON
            && WintreData.ValidationValues.get(event).isBandwidthSettingsEnabled
    );
    
    boolean isRequestRateLimitingEnabled = (
            configuration.getConstants().getRequestRateLimiting() == REQ_RATE_LIMITING_SWITCH.ON
        );

    // Returns exactly what confModifier.apply reports; arg_resourceID is nginx's variable for the
    // request's resourceID query argument.
    if (confModifier.apply(
        configuration.getAgentGroups(), configuration.getAllRequestGroup(), new NgxVariable("arg_resourceID"),
        isBandwidthLimitingEnabled ? configuration.getConstants().getUsableBandwidth() : null,
        isBandwidthLimitingEnabled, isRequestRateLimitingEnabled, configuration.getSkipThrottlingCondition()
    )) {
      return true;
    }

    return false;
  }

  /**
   * Restore server group file(s) from backup.
   *
   * @return returns true if all backup files are restored.
   */
  public boolean restoreConf() {
    try {
      // Any exception from the restore is logged and turned into false, so callers only test the
      // boolean.
      confModifier.restoreConf();
      return true;
    }
    catch (Exception ex) {
      event.confModify.FAILED_RESTORING_WEBSERVER_CONF(ex);
    }
    return false;
  }

  /**
   * Start the webserver
   *
   * @param restartServerInFailure Whether the whole server should be restarted if the webserver fails to start
   */
  public BooleanBiResult<String> startWebserver(boolean restartServerInFailure) {
    // Starts as a failure with no result, and that is what the exception path returns.
    var isWebserverStarted = BooleanBiResult.<String>failed();
    try {
      String response = webserverActions.startNginx();
      // Running state is checked twice before failure is reported. The console response from
      // startNginx is kept whichever way it ends.
      if (webserverActions.isNginxRunning()) {
        isWebserverStarted = new BooleanBiResult<>(true, response);
      }
      else if (webserverActions.isNginxRunning()) {
        isWebserverStarted = new BooleanBiResult<>(true, response);
      }
      else {
        isWebserverStarted = new BooleanBiResult<>(false, response);
      }

      // Without restartServerInFailure the result is returned as it is. With it, only a success
      // returns here, and a failure or exception falls through to a full server restart.
      if (!restartServerInFailure) {
        return isWebserverStarted;
      }

      if (isWebserverStarted.isSuccess) {
        return isWebserverStarted;
      }
    }
    catch (Exception e) {
      event.webserverActions.EXCEPTION_IN_STARTING_WEBSERVER(e);
      if (!restartServerInFailure) {
        return isWebserverStarted;
      }
    }

    //If in all cases the server fails to start
    SyMUtil.triggerServerRestart("Unable to start webserver | for Wintre");
    // The failed result is still returned after the server restart is triggered.
    return isWebserverStarted;
  }

  /**
   * Force Starting the server after adding throttling condition.<br>
   * If the Webserver Conf is valid, the webserver is started with throttling applied.<br>
   * Conditions will be restored in case of a failure ie.,
   * <ul>
   * <li>Webserver Conf is Invalid</li>
   * <li>Unable to start</li>
   * </ul>
   * and the webserver is started again without throttling.
   *
   * @param restartServerInFailure Whether the whole server should be restarted in case of a
   *                               failures (Like Restore conditions + failure to start the
   *                               webserver)
   */
  public WebserverStartedStatus forceStartNginx(boolean restartServerInFailure) throws Exception {
    stateShouldNotBe(STATE.FAILED_INITIALIZING);

    /////////////////////////////////
    // Checks for Starting server with throttling applied.
    /////////////////////////////////

    if (webserverActions.isNginxConfValid()) {
      long startTime = System.currentTimeMillis();
      BooleanBiResult<String> started = startWebserver(false);
      long duration = System.currentTimeMillis() - startTime;
      if (started.isSuccess) {
        event.webserverActions.STARTED_WEBSERVER_AFTER_THROTTLING(startTime);
        return WebserverStartedStatus.started(true, started.result, duration);
      }
      else {
        event.webserverActions.UNABLE_TO_START_WEBSERVER_AFTER_THROTTLING();
      }
    }

    // Reached both when the conf is invalid and when the throttled start failed.
    event.webserverActions.NGINX_CONF_INVALID();

    /////////////////////////////////
    // Checks for Starting server without throttling applied.
    // 1) Restore original conf
    // 2) Start the nginx
    /////////////////////////////////

    /// Restore the original conf file,
    if (!restoreConf()) {
      // If the backup can't be restored, no start is attempted and the status carries no console
      // text.
      return WebserverStartedStatus.notStarted();
    }
    long startTime = System.currentTimeMillis();
    BooleanBiResult<String> started = startWebserver(restartServerInFailure);
    long duration = System.currentTimeMillis() - startTime;
    if (started.isSuccess) {
      event.webserverActions.STARTED_WEBSERVER_AFTER_RESTORE();
      return WebserverStartedStatus.started(false, started.result, duration);
    }

    // The console response of the failed start becomes the status's reason text.
    return WebserverStartedStatus.notStarted(started.result);
  }

  /**
   * A Helper to Validate and Stop the webserver before restart
   */
  private boolean validateAndStopBeforeRestart() {
    // Returns true only when the conf is valid, nginx was running, and after stopNginx either of
    // two checks reports it not running. Every other outcome gives false, including an exception,
    // so nothing is stopped when the conf is invalid or nginx is already down.
    try {
      if (!webserverActions.isNginxConfValid()) {
        return false;
      }

      if (!webserverActions.isNginxRunning()) {
        return false;
      }

      long startTime = System.currentTimeMillis();
      webserverActions.stopNginx();
      boolean stopped;
      if (webserverActions.isNginxNotRunning()) {
        stopped = true;
      }
      else if (webserverActions.isNginxNotRunning()) {
        stopped = true;
      }
      else {
        stopped = false;
      }

      if (stopped) {
        event.webserverActions.SUCCESSFULLY_STOPPED_WEBSERVER(startTime);
        return true;
      }
      event.webserverActions.UNABLE_TO_STOP_WEBSERVER();
    }
    catch (Exception e) {
      event.webserverActions.EXCEPTION_IN_VALIDATING_AND_STOPPING_WEBSERVER(e);
    }

    return false;
  }

  /**
   * Fails while <br>
   * - Unable to stop or cant communicate with the nginx server <br>
   * or<br>
   * - Webserver is already up but the conf is changed <br>
   * or <br>
   * - Webserver is down and it fails to start <br>
   */
  public BooleanBiResult<String> restartNginx() {
    try {
      // The start happens only after a successful stop; startWebserver(true) then triggers a full
      // server restart if nginx fails to come back.
      if (validateAndStopBeforeRestart()) {
        return startWebserver(true);
      }
    }
    catch (Exception e) {
      event.webserverActions.EXCEPTION_WHILE_RESTARTING_WEBSERVER(e);
    }
    return BooleanBiResult.failed();
  }

  /**
   * Fails when Webserver is not working <br>
   *
   * @return isRestarted
   */

  public WebserverStartedStatus forceRestartNginx() {
    try {
      event.webserverActions.QUICK_RESTARTING_WEBSERVER();
      // An invalid conf or a stopped server ends the call before any restart, and both are
      // reported as started without throttling.
      if (!webserverActions.isNginxConfValid()) {
        event.webserverActions.NGINX_CONF_INVALID();
        return WebserverStartedStatus.notThrottled();
      }

      if (!webserverActions.isNginxRunning()) {
        event.webserverActions.WEBSERVER_NOT_RUNNING();
        return WebserverStartedStatus.notThrottled();
      }
      long startTime = System.currentTimeMillis();
      WebserverActions.RestartOutput output = webserverActions.quickRestart();
      // A zero duration comes from a quick restart whose forced stop failed, so no time is logged
      // for it.
      if(output.durationInMs != 0) {
    	  event.webserverActions.TIME_TAKEN(output.durationInMs);
      }
      if(output.isSuccess) {
    	  return WebserverStartedStatus.started(true, null, output.durationInMs);
      }
      
      // After a failed quick restart, this waits two seconds and checks again. If nginx is up, the
      // status counts from startTime, e.g. about 2000 ms plus the restart attempt.
      TimeUnit.MILLISECONDS.sleep(2000);
      long duration = System.currentTimeMillis() - startTime;
      if(webserverActions.isNginxRunning()) {
    	  return WebserverStartedStatus.started(true, null, duration);
      }
      
      // Otherwise falls back to forceStartNginx with restartServerInFailure set, which may restore
      // the conf and trigger a full server restart.
      return forceStartNginx(true);
    }
    catch (Exception e) {
      event.webserverActions.EXCEPTION_WHILE_FORCE_RESTARTING_WEBSERVER(e);
    }

    // After an exception the status depends only on whether nginx is running now; if that check
    // throws too, not started is returned.
    try {
      return (webserverActions.isNginxRunning())
          ? WebserverStartedStatus.notThrottled()
          : WebserverStartedStatus.notStarted();
    }
    catch (Exception e) {
      event.webserverActions.EXCEPTION_WHILE_FORCE_RESTARTING_WEBSERVER(e);
    }
    return WebserverStartedStatus.notStarted();
  }

  /**
   * Stops the schedule execution and restores the conf.
   */
  public boolean partialShutdown() {
    BwScheduleUtil.stopSchedule(event);
    // Later events go through the registered app-server instance's EventLogger, or through a fresh
    // one when no instance is registered, rather than through this object's field.
    EventLogger event = WintreInstances.AppServerInstance.getEventLogger();
    WintreData.ValidationValues.reload(event);
    FaultBridgeFetcher.reload();
    // Success depends only on restoring the conf; unlike fullShutdown, nginx is not restarted
    // here.
    boolean isSuccess = restoreConf();
    if (isSuccess) {
      event.webserverActions.PARTIAL_SHUTDOWN_SUCCESSFULLY_DONE();
    }
    else {
      event.webserverActions.UNABLE_TO_DO_PARTIAL_SHUTDOWN();
    }
    return isSuccess;
  }

  /**
   * Will restore & should restart and return success response
   */
  public boolean fullShutdown() {
    //### Partial shutdown
    BwScheduleUtil.stopSchedule(event);
    EventLogger event = WintreInstances.AppServerInstance.getEventLogger();
    WintreData.ValidationValues.reload(event);
    FaultBridgeFetcher.reload();

    // Stops at the first failure, so a conf that can't be restored is never followed by a restart
    // attempt.
    if (!restoreConf()) {
      event.webserverActions.UNABLE_TO_DO_FULL_SHUTDOWN();
      return false;
    }

    // restartNginx stops nginx only if it is running with a valid conf, so a webserver that is
    // already down makes the full shutdown fail.
    if (!restartNginx().isSuccess) {
      event.webserverActions.UNABLE_TO_DO_FULL_SHUTDOWN();
      return false;
    }

    event.webserverActions.FULL_SHUTDOWN_SUCCESSFULLY_DONE();
    return true;
  }

  public LoggerX getLogger() {
    return logger;
  }
  
  /**
   * @return the event
   */
  public EventLogger getEventLogger() {
    return event;
  }
}
