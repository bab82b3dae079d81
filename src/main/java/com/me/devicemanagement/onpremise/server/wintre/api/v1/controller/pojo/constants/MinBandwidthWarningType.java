package com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants;

/**
 * Why the low-bandwidth warning stands: the bandwidth in force now is below the minimum (CURRENT),
 * or a share of some day or slot is (ANY_DAY). Stored by name in wintre_settings.conf.
 */
public enum MinBandwidthWarningType {
    CURRENT,
    ANY_DAY
}
