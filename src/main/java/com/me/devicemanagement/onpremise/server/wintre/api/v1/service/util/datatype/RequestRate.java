package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.datatype;

/**
 * Requests per minute, written in nginx's rate syntax ("60r/m").
 */
public class RequestRate {

    public final int perMinute;

    public RequestRate(int perMinute) {
        this.perMinute = perMinute;
    }

    @Override
    public String toString() {
        return perMinute + "r/m";
    }
}
