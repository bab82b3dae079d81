package com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants;

/**
 * Latest error control status reported in the tracking data. Nothing records one yet.
 */
public enum BwErrorControlStatus {
}
