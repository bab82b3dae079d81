/*
 * Loads the fault bridge overrides from faultbridge.conf in the server home's
 * conf/DeviceManagementOnpremise/Wintre folder and caches them in a static field. get reads the
 * file only while nothing is cached and turns each key into one Optional field of FaultBridge. As
 * a side effect it switches the shared logger to debug or back to info. reload clears the cache so
 * that the next read picks up edits to the file.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.faultbridge;

import com.me.devicemanagement.framework.utility.datatype.DontLimitable;
import com.me.devicemanagement.framework.utility.file.FileX;
import com.me.devicemanagement.framework.utility.file.FolderX;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;

import java.util.Optional;
import java.util.Properties;

public class FaultBridgeFetcher {

    private final static FileX FAULT_BRIDGE_FILE = FolderX.SERVER_HOME().cd("conf").cd("DeviceManagementOnpremise").cd("Wintre").file("faultbridge.conf");

    /**
     * Null means not yet loaded. A missing file caches an empty FaultBridge, so the existence
     * check is not repeated.
     */
    private static FaultBridge data = null;

    public static FaultBridge get() {
        EventLogger logger = WintreInstances.AppServerInstance.getEventLogger();
        if(data!= null) return data;
        try {
            if(!FAULT_BRIDGE_FILE.exists()) {
                data = new FaultBridge();
                return data;
            }
            Properties props = FAULT_BRIDGE_FILE.readAsProperties();
            // Boolean keys give true only for the text "true", in any case. A non-numeric
            // change-mandatory-min makes Integer.parseInt throw, which sends the whole read to the
            // catch.
            data = new FaultBridge(
                    Optional.ofNullable(props.getProperty("disable-ds-limiting")).map(Boolean::parseBoolean),
                    Optional.ofNullable(props.getProperty("no-trace-of-wintre")).map(Boolean::parseBoolean),
                    Optional.ofNullable(props.getProperty("force-ds-conn-count")).map(DontLimitable::positiveInteger),
                    Optional.ofNullable(props.getProperty("force-direct-agent-conn-count")).map(DontLimitable::positiveInteger),
                    Optional.ofNullable(props.getProperty("force-ds-group-bandwidth")).map(DontLimitable::percentage),
                    Optional.ofNullable(props.getProperty("change-mandatory-min")).map(Integer::parseInt),
                    Optional.ofNullable(props.getProperty("always-restart-at-mandatory-time")).map(Boolean::parseBoolean),
                    Optional.ofNullable(props.getProperty("enable-debug-logs-for-wintre")).map(Boolean::parseBoolean)
            );
            // The level changes only on a fresh read of an existing file: it goes to debug when
            // the flag is true, otherwise back to info if debug was on.
            if(data.enableDebugLogs.orElse(false)) {
                logger.faultBridge.ENABLING_DEBUG_LEVEL_LOG();
                WintreInstances.AppServerInstance.getLogger().setDebugLevel();
                logger.faultBridge.ENABLED_DEBUG_LEVEL_LOG();
            } else if(WintreInstances.AppServerInstance.getLogger().isDebugLevel()) {
                logger.faultBridge.REVERTING_LOG_LEVEL_TO_INFO();
                WintreInstances.AppServerInstance.getLogger().setInfoLevel();
            }
            return data;
        } catch (Exception ex) {
            // A failed read or parse returns an empty instance without caching it, so the next get
            // tries the file again.
            logger.dataActions.ERROR_FETCHING_FAULT_BRIDGE_VALUES(ex);
            return new FaultBridge();
        }
    }

    public static FaultBridge reload() {
        data = null;
        return get();
    }
}
