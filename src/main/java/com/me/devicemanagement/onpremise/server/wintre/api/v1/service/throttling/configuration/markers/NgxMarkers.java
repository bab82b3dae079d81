package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.markers;

/**
 * The comment lines of the nginx conf between which Wintre writes: one pair in the http block, and
 * one pair per request group in its location, followed by the group's name.
 */
public class NgxMarkers {

    private final Marker http;
    private final Marker location;

    public NgxMarkers(Marker http, Marker location) {
        this.http = http;
        this.location = location;
    }

    public Marker getHttp() {
        return http;
    }

    public Marker getLocation() {
        return location;
    }

    public record Marker(String start, String end) {

        /**
         * This marker for one request group: "# wintre-location-start store".
         */
        public Marker named(String name) {
            return new Marker(start + " " + name, end + " " + name);
        }
    }
}
