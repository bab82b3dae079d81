/*
 * A middle node of the group tree. It keeps a link to its parent, which must itself be able to
 * hold children, and an ordered list of children that are further minor groups or request groups.
 * The parent link is set once at construction, but the parent's addChild is not called here. The
 * caller must add this group to its parent, or the clearing walk from the major groups will not
 * reach it.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.AbstractGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.ContainsChild;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.ContainsParent;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * A group inside a major or minor group, holding minor groups or request groups.
 *
 * @param <P> the parent's type
 * @param <C> the children's type
 */
public class MinorGroup<P extends ContainsChild<?, ?>, C extends Group<?>> extends AbstractGroup<MinorGroup<P, C>>
        implements ContainsChild<MinorGroup<P, C>, C>, ContainsParent {

    /**
     * Fixed at construction. getParent returns it typed as P, so callers need no cast.
     */
    private final P parent;
    private final List<C> children = new ArrayList<>();

    public MinorGroup(String name, int id, P parent, EventLogger event) {
        super(name, id, event);
        this.parent = parent;
    }

    @Override
    public P getParent() {
        return parent;
    }

    @Override
    public void addChild(C child) {
        // Appends in order with no duplicate check, as in MajorGroup.
        children.add(child);
    }

    @Override
    public List<C> getChildren() {
        // Returns the live list rather than a copy.
        return children;
    }
}
