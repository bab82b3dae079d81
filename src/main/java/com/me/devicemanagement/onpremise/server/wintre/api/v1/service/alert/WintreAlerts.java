package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.alert;

import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.AppliedStatus;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwValidationValues;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.userconfiguration.BwConfigurationChecker;

/**
 * Decides which home-page alerts are shown. WintreMsgHandler renders them.
 */
public class WintreAlerts {

  public static final String LOW_BANDWIDTH_ALERT = "LOW_BANDWIDTH_ALERT";
  public static final String WINTRE_FAILURE_ALERT = "WINTRE_FAILURE_ALERT";
  public static final String WINTRE_FEATURE_ALERT = "WINTRE_FEATURE_ALERT";

  private static final EventData EVENT_DATA = new EventData();

  /**
   * With the bandwidth settings hidden, every alert is hidden. Otherwise: low bandwidth while the
   * settings file holds a warning bandwidth and type, failure while no throttler runs or the last
   * configuration failed to apply, and the new-feature alert while the settings are in first use.
   */
  public static void showOrHideAlerts(EventLogger event) {
    try {
      if (!new BwConfigurationChecker().isBandwidthSettingsEnabled()) {
        hideAll(event);
        return;
      }
      BwValidationValues values = WintreData.ValidationValues.get(event);
      toggle(LOW_BANDWIDTH_ALERT, values.warningMinimumBandwidth.isPresent() && values.warningType.isPresent());
      toggle(WINTRE_FAILURE_ALERT, !WintreInstances.AppServerInstance.hasInstance()
          || WintreData.Configuration.getAppliedStatus(false) == AppliedStatus.FAILED);
      toggle(WINTRE_FEATURE_ALERT, EVENT_DATA.isFirstAPI());
    } catch (Exception ex) {
      event.alert.ERROR_UPDATING_ALERTS(ex);
    }
  }

  public static void hideAll(EventLogger event) {
    try {
      toggle(LOW_BANDWIDTH_ALERT, false);
      toggle(WINTRE_FAILURE_ALERT, false);
      toggle(WINTRE_FEATURE_ALERT, false);
    } catch (Exception ex) {
      event.alert.ERROR_UPDATING_ALERTS(ex);
    }
  }

  private static void toggle(String msgName, boolean show) throws Exception {
    if (show) {
      MessageProvider.getInstance().unhideMessage(msgName);
    } else {
      MessageProvider.getInstance().hideMessage(msgName);
    }
  }
}
