package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type;

import java.util.Collection;

/**
 * A group holding child groups, whose names are unique among them.
 */
public interface ContainsChild<SELF, CHILD extends Group<?>> extends Group<SELF> {

    void addChild(CHILD child);

    Collection<CHILD> getChildren();

    default boolean hasChild(String name) {
        return getChildren().stream().anyMatch(child -> child.getName().equals(name));
    }
}
