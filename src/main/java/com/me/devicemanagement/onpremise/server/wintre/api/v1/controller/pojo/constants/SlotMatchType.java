package com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants;

/**
 * Where the bandwidth in force now came from.
 */
public enum SlotMatchType {
    ALL_DAYS,
    NO_SLOT_IN_SPECIFIC_DAYS,
    SLOT_IN_SPECIFIC_DAYS
}
