/*
 * Decides whether the bandwidth settings should be offered: true only when the validation values
 * mark them enabled and the fault bridge does not set noTraceForWintre. Any exception is logged
 * through the app server's event logger and treated as false.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.userconfiguration;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.faultbridge.FaultBridgeFetcher;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;

public class BwConfigurationChecker {

	public boolean isBandwidthSettingsEnabled() {
		EventLogger event = WintreInstances.AppServerInstance.getEventLogger();
		try {
			// An absent noTraceForWintre value counts as false, so it alone does not hide the
			// settings.
			return WintreData.ValidationValues.get(event).isBandwidthSettingsEnabled
					&& !FaultBridgeFetcher.get().noTraceForWintre.orElse(false);
		} catch (Exception exception) {
			event.api.ui.EXCEPTION_WHILE_CHECKING_WHETHER_TO_SHOW_BANDWIDTH_SETTINGS(exception);
			return false;
		}
	}

}
