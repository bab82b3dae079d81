package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.datatype;

/**
 * A named nginx shared-memory zone and the limit it holds.
 */
public class Zone<T> {

    public final String zoneName;
    public final T value;

    public Zone(String zoneName, T value) {
        this.zoneName = zoneName;
        this.value = value;
    }

    @Override
    public String toString() {
        return zoneName + "=" + value;
    }
}
