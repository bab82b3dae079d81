/*
 * Holds the single application-server Wintre throttler in a static field and controls its
 * lifecycle. initialize and reinitialize run a chain of checks, then build a Wintre over the fixed
 * main configuration XML with AppServerWebserverActions. They keep that Wintre only when
 * throttling was applied, and a failed or exception-ending initialization clears the field and
 * refreshes the alerts. Other code reaches the instance through getInstance and hasInstance, and
 * getEventLogger falls back to a fresh logger when none is held.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling;

import com.me.devicemanagement.framework.server.wintre.WintreInstancesInFw;
import com.me.devicemanagement.framework.utility.file.FileX;
import com.me.devicemanagement.framework.utility.file.FolderX;
import com.me.devicemanagement.framework.utility.log.LoggerX;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.alert.WintreAlerts;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.faultbridge.FaultBridgeFetcher;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.schedule.WintreModificationScheduler;

import java.util.HashSet;
import java.util.Set;

public class WintreInstances extends WintreInstancesInFw {
  /**
   * AppServerInstance
   */
  public static class AppServerInstance extends WintreInstancesInFw.AppServerInstance {
    private static final LoggerX logger = new LoggerX("WintreLogger");
    /**
     * Null whenever no throttled instance is held; initialize and reinitialize replace it and set
     * it back to null on failure or exception.
     */
    private static Wintre throttler = null;
    private static final FileX LOCAL_NGINX_CONF = FolderX.SERVER_HOME().cd("conf")
        .cd("DeviceManagementOnpremise")
        .cd("Wintre")
        .file("wintre_main_configuration.xml");    
    /**
     * The codes are stored in upper case and isProductAllowed upper-cases the current code, so
     * matching ignores case.
     */
    private static final Set<String> productsAllowed = new HashSet<>();
    
    static {
        productsAllowed.add("DCEE".toUpperCase());
        productsAllowed.add("PMP".toUpperCase());
        productsAllowed.add("DCMSP".toUpperCase());
    }

    /**
     * Initialize the HwR Instance in App-Servers
     */
    public static WebserverStartedStatus initialize() {
      EventLogger event = getEventLogger();
      try      {
        // The checks run in order and each early return leaves the field untouched: a disallowed
        // product or summary server, which also hides all alerts, then a missing validation-values
        // file, then the FaultBridge flag.
        if (!isProductAllowed()) {
          event.initialization.PRODUCT_NOT_ALLOWED();
          WintreAlerts.hideAll(event);
          return WebserverStartedStatus.notStarted();
        }
        event.initialization.INITIALIZATION_STARTED();
        if (!WintreData.ValidationValues.doesFileExists()) {
          event.initialization.INITIALIZATION_SKIPPED();
          return WebserverStartedStatus.notStarted();
        }
        if(FaultBridgeFetcher.get().noTraceForWintre.orElse(false)) {
          event.faultBridge.WINTRE_COMPLETELY_DISABLED_DURING_STARTUP();
          return WebserverStartedStatus.notStarted();
        }
        event.initialization.THROTTLING_MAIN_CONF(LOCAL_NGINX_CONF);
        throttler = new Wintre(logger, LOCAL_NGINX_CONF, new AppServerWebserverActions(event));
        WebserverStartedStatus status = throttler.initializeAndStart();
        // A server that started without throttling still drops the instance, so hasInstance is
        // false after it.
        if(!status.isThrottlingApplied) {
          throttler = null;
          event.initialization.ERROR_INITIALIZING_LOCAL_WINTRE();
          WintreAlerts.showOrHideAlerts(event);
        }
        return status;
      }
      catch (Exception ex) {
        throttler = null;
        event.initialization.ERROR_INITIALIZING_LOCAL_WINTRE(ex);
        WintreAlerts.showOrHideAlerts(event);
        return WebserverStartedStatus.notStarted();
      }
    }

    public static WebserverStartedStatus reinitialize() {
      EventLogger event = getEventLogger();
      try      {
        // When the FaultBridge flag is set, any existing instance is fully shut down and the field
        // is left as it is. The status reports started either way, and its throttling flag carries
        // whether that shutdown succeeded.
        if(FaultBridgeFetcher.get().noTraceForWintre.orElse(false)) {
          if(throttler != null && throttler.fullShutdown()) {
            return WebserverStartedStatus.started(true, null);
          }
          return WebserverStartedStatus.started(false, null);
        }
        // An existing instance must restore its conf before it is replaced; if it can't, the old
        // instance stays and the status is started without throttling.
        if(throttler != null) {
          if(!throttler.partialShutdown()) {
            event.initialization.UNABLE_TO_RESTORE_CONF_AND_PARTIAL_SHUTDOWN();
            return WebserverStartedStatus.notThrottled();
          }
        }
        throttler = new Wintre(logger, LOCAL_NGINX_CONF, new AppServerWebserverActions(event));
        // Unlike initialize, this goes through initializeAndRestart rather than
        // initializeAndStart.
        WebserverStartedStatus status = throttler.initializeAndRestart();
        if(!status.isThrottlingApplied) {
          throttler = null;
          event.initialization.ERROR_REINITIALIZING_LOCAL_WINTRE();
          WintreAlerts.showOrHideAlerts(event);
        }
        return status;
      }
      catch (Exception ex) {
        throttler = null;
        event.initialization.ERROR_REINITIALIZING_LOCAL_WINTRE(ex);
        WintreAlerts.showOrHideAlerts(event);
        return WebserverStartedStatus.notStarted();
      }
    }

    /**
     * Is the instance modified / Should the schedule restart the server
     */
    public static void modified() {
      // Schedules only when WintreModificationScheduler reports a modification; otherwise nothing
      // happens.
      if (WintreModificationScheduler.isModified()) {
        WintreModificationScheduler.schedule();
      }
    }

    public static Wintre getInstance() {
      return throttler;
    }

    public static boolean hasInstance() {
      return throttler != null;
    }

    public static LoggerX getLogger() {
      return logger;
    }

    public static EventLogger getEventLogger() {
      if (hasInstance()) {
        return getInstance().getEventLogger();
      }
      // Without an instance, each call builds a new EventLogger over the shared logger.
      return new EventLogger(logger);
    }

    public static boolean isProductAllowed() {
        String currentProduct = ProductUrlLoader.getInstance().getValue("productcode");
        // Allowed only for the three listed codes, and never on a summary server.
        return productsAllowed.contains(currentProduct.toUpperCase()) && ! SyMUtil.isSummaryServerOP();
    }
  }
}
