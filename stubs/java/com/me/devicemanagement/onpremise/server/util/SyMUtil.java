// Stands in for the host server's framework: server restart and the summary-server flag (host.conf).
package com.me.devicemanagement.onpremise.server.util;

import com.me.devicemanagement.framework.server.util.HostConf;

import java.util.logging.Logger;

public class SyMUtil {
    private static final Logger LOGGER = Logger.getLogger(SyMUtil.class.getName());

    /** The host server cannot be restarted here, so the request is only logged. */
    public static void triggerServerRestart(String reason) {
        LOGGER.warning("Server restart requested (not done by the stand-in host): " + reason);
    }

    public static boolean isSummaryServerOP() {
        return Boolean.parseBoolean(HostConf.get("summaryServer"));
    }
}
