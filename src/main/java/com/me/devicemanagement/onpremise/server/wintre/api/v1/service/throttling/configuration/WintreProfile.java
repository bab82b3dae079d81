/*
 * Holds one named throttling profile: an optional base group, a map from groups to the resource
 * settings the profile gives them, and whether it is the default. All fields are final and set
 * once. The accessors return them directly, so the caller's resource map is the same object
 * getResourceMap hands out.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration;

import com.me.devicemanagement.framework.utility.anno.Nullable;
import com.me.devicemanagement.framework.utility.collections.map.StrictMap;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.Group;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.resource.WintreResource;

public class WintreProfile {

    private final String name;
    @Nullable
    private final Group<?> baseGroup;
    private final StrictMap<Group<?>, WintreResource> resourceMap;
    private final boolean isDefault;

    public WintreProfile(String name, @Nullable Group<?> baseGroup, StrictMap<Group<?>, WintreResource> resourceMap, boolean isDefault) {
        this.name = name;
        this.baseGroup = baseGroup;
        this.resourceMap = resourceMap;
        this.isDefault = isDefault;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public Group<?> getBaseGroup() {
        return baseGroup;
    }

    public StrictMap<Group<?>, WintreResource> getResourceMap() {
        return resourceMap;
    }

    /**
     * Looks the group up in resourceMap; containsResource answers whether that group has an entry
     * at all.
     */
    public WintreResource getResource(Group<?> group) {
        return resourceMap.get(group);
    }

    public boolean containsResource(Group<?> group) {
        return resourceMap.containsKey(group);
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public String toString() {
        return getName();
    }
}
