/*
 * Top of the group tree: a group with no parent whose children are minor groups.
 * WintreProfileApplier starts its clearing walk from the major groups.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.AbstractGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.ContainsChild;

import java.util.ArrayList;
import java.util.List;

/**
 * A top group, such as all requests of agents.
 */
public class MajorGroup extends AbstractGroup<MajorGroup> implements ContainsChild<MajorGroup, MinorGroup<MajorGroup, ?>> {

    private final List<MinorGroup<MajorGroup, ?>> children = new ArrayList<>();

    public MajorGroup(String name, int id, EventLogger event) {
        super(name, id, event);
    }

    @Override
    public void addChild(MinorGroup<MajorGroup, ?> child) {
        // Appends in order with no name check. hasChild can be asked first to keep child names
        // unique.
        children.add(child);
    }

    @Override
    public List<MinorGroup<MajorGroup, ?>> getChildren() {
        // Returns the live list, so the clearing walk sees every child added so far.
        return children;
    }
}
