/*
 * Leaf of the group tree. It has a minor-group parent and no children, so the clearing walk stops
 * here, and it carries the location marker between which its limits are written.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.AbstractGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.ContainsParent;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.markers.NgxMarkers;

/**
 * The requests of one nginx location, found in the conf by its location marker and its name.
 */
public class RequestGroup extends AbstractGroup<RequestGroup> implements ContainsParent {

    private final MinorGroup<?, ?> parent;
    private final NgxMarkers.Marker location;

    public RequestGroup(String name, int id, MinorGroup<?, ?> parent, NgxMarkers.Marker location, EventLogger event) {
        super(name, id, event);
        this.parent = parent;
        // Stores the marker already named for this group, so both start and end end with " " plus
        // the group name.
        this.location = location.named(name);
    }

    @Override
    public MinorGroup<?, ?> getParent() {
        return parent;
    }

    /**
     * Already carries this group's name, so callers must not call named again.
     */
    public NgxMarkers.Marker getLocation() {
        return location;
    }
}
