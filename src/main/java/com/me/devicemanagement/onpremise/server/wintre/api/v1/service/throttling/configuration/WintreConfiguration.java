/*
 * Holds the parsed throttling setup in memory: major groups and the minor and request groups
 * beneath them, major profiles, minor profiles per major group, agent groups, and named variable
 * suppliers. It also keeps the files, markers and constants given at construction. Most maps are
 * AutoStrictMaps keyed through each value's own getName, so callers register the object alone. The
 * group creation methods share an AutoIncrement, so every new group draws its id from one counter
 * that the caller owns.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration;

import com.me.devicemanagement.framework.utility.collections.Pair;
import com.me.devicemanagement.framework.utility.collections.StrictSet;
import com.me.devicemanagement.framework.utility.collections.map.AutoStrictMap;
import com.me.devicemanagement.framework.utility.collections.map.AutoValueMap;
import com.me.devicemanagement.framework.utility.collections.map.StrictMap;
import com.me.devicemanagement.framework.utility.datatype.auto.AutoIncrement;
import com.me.devicemanagement.framework.utility.file.FileX;
import com.me.devicemanagement.framework.utility.function.ThrowableSupplier;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreProfileBargainer;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.constants.WintreConstants;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.AgentGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.MajorGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.MinorGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.RequestGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.AbstractGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.ContainsChild;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.ContainsParent;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.Group;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.markers.NgxMarkers;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.exception.InvalidWintreConfigException;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class WintreConfiguration {

    private final WintreConstants constants;
    private final NgxMarkers markers;
    private final AutoStrictMap<MajorGroup, String, MajorGroup> majorGroups;
    private final AutoStrictMap<WintreProfile, String, WintreProfile> majorProfilesMap;
    /**
     * Holds one name-keyed profile map per major group. The AutoValueMap supplier builds that
     * inner map, and addMinorProfile calls putIfAbsent to create it before use.
     */
    private final AutoValueMap<MajorGroup, AutoStrictMap<WintreProfile, String, WintreProfile>> minorProfileMap;
    private final FileX[] webserverConfFiles;
    private final FileX[] throttlingFiles;
    private final Class<? extends WintreProfileBargainer> profileBargainerClass;
    private final StrictMap<String, ThrowableSupplier<Object, InvalidWintreConfigException>> variableMethodReferences;
    /**
     * Kept apart from majorGroups, so getMajorGroups and the name lookups never return a failed
     * group. isMajorGroupWasError checks it by name.
     */
    private final AutoStrictMap<MajorGroup, String, MajorGroup> errorGroups;
    private final AutoStrictMap<AgentGroup, String, AgentGroup> agentGroups;
    private final Optional<Pair<String, Set<String>>> skipThrottlingCondition;
    /**
     * Starts false and changes only through enableBandwidthThrottlingInUI and
     * disableBandwidthThrottlingInUI.
     */
    private boolean isBandwidthThrottlingEnabledInUI;
    private final EventLogger event;

    public WintreConfiguration(WintreConstants constants, NgxMarkers markers, FileX[] webserverConfFiles, FileX[] throttlingFiles, Class<? extends WintreProfileBargainer> profileBargainerClass, Optional<Pair<String, Set<String>>> skipThrottlingCondition, EventLogger event) {
        this.constants = constants;
        this.markers = markers;
        this.majorGroups = new AutoStrictMap<MajorGroup, String, MajorGroup>(AbstractGroup::getName, t -> t);
        this.majorProfilesMap = new AutoStrictMap<>(WintreProfile::getName, t -> t);
        this.minorProfileMap = new AutoValueMap<>(new StrictMap<>(), () -> new AutoStrictMap<>(WintreProfile::getName, t -> t));
        this.webserverConfFiles = webserverConfFiles;
        this.throttlingFiles = throttlingFiles;
        this.profileBargainerClass = profileBargainerClass;
        this.errorGroups = new AutoStrictMap<MajorGroup, String, MajorGroup>(AbstractGroup::getName, t -> t);
        this.agentGroups = new AutoStrictMap<AgentGroup, String, AgentGroup>(AgentGroup::getName, t -> t);
        this.variableMethodReferences = new StrictMap<>();
        this.skipThrottlingCondition = skipThrottlingCondition;
        this.isBandwidthThrottlingEnabledInUI = false;
        this.event = event;
        // Logs the skip condition as soon as the object is built, so event must be non-null; a
        // null event fails here with a NullPointerException.
        this.event.initialization.WINTRE_CONF_CONSTRUCTOR_CALLED(this.skipThrottlingCondition);
    }

    public WintreConstants getConstants() {
        return constants;
    }

    public void addMajorProfile(WintreProfile profile) {
        event.initialization.profile.major.ADDING(profile);
        majorProfilesMap.put(profile);
    }

    public void addMinorProfile(MajorGroup majorGroup, WintreProfile profile) {
        // putIfAbsent has to run first: it makes the major group's inner profile map, which the
        // get on the next line then fills.
        minorProfileMap.putIfAbsent(majorGroup);
        minorProfileMap.get(majorGroup).put(profile);
    }

    public WintreProfile getMajorProfile(String name) {
        return majorProfilesMap.get(name);
    }

    /**
     * Scans in map iteration order and returns the first profile marked default, or null if none
     * is.
     */
    public WintreProfile getDefaultMajorProfile() {
        for (Map.Entry<String, WintreProfile> entry : majorProfilesMap.entrySet()) {
            if (entry.getValue().isDefault()) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Builds a new map from each parsed major group to its default minor profile, calling
     * getDefaultMinorProfile once per group.
     */
    public StrictMap<MajorGroup, WintreProfile> getDefaultMinorProfiles() {
        StrictMap<MajorGroup, WintreProfile> minorProfiles = new StrictMap<>();
        for (MajorGroup majorGroup : getMajorGroups()) {
            minorProfiles.put(majorGroup, getDefaultMinorProfile(majorGroup));
        }
        return minorProfiles;
    }

    public WintreProfile getDefaultMinorProfile(MajorGroup majorGroup) {
        for (Map.Entry<String, WintreProfile> entry : minorProfileMap.get(majorGroup).entrySet()) {
            if (entry.getValue().isDefault()) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Counts major profiles only; minor profiles are not included.
     */
    public int getProfileCount() {
        return majorProfilesMap.size();
    }

    public FileX[] getWebserverConfFiles() {
        return webserverConfFiles;
    }

    public NgxMarkers getMarkers() {
        return markers;
    }

    public MajorGroup getMajorGroup(String name) {
        return majorGroups.get(name);
    }

    /**
     * Returns the major group whose configuration is properly parsed
     */
    public Collection<MajorGroup> getMajorGroups() {
        return majorGroups.values();
    }

    /**
     * Returns true if given major group's configuration parsing failed
     */
    public boolean isMajorGroupWasError(String name) {
        return errorGroups.containsKey(name);
    }

    public boolean hasMajorGroup(String name) {
        return majorGroups.containsKey(name);
    }

    public MajorGroup newMajorGroup(String name, AutoIncrement groupIds) throws InvalidWintreConfigException {
        event.initialization.majorGroup.CREATING_MAJOR_GROUP(name);
        // The id is drawn from groupIds before the insert, so a rejected duplicate name still uses
        // up one id.
        MajorGroup group = new MajorGroup(name, groupIds.next(), event);
        try {
            majorGroups.put(group);
            event.initialization.majorGroup.CREATED_MAJOR_GROUP(name);
            return group;
        } catch (IllegalArgumentException ex) {
            throw event.initialization.majorGroup.MAJOR_GROUP_ALREADY_EXISTS_CREATION_FAILED(name, ex);
        }
    }

    /**
     * Repeated calls with one name return the object made by the first call and draw no further
     * id.
     */
    public MajorGroup newOrExistingMajorGroup(String name, AutoIncrement groupIds) throws InvalidWintreConfigException {
        if (hasMajorGroup(name)) {
            return getMajorGroup(name);
        } else {
            return newMajorGroup(name, groupIds);
        }
    }

    public <PARENT_TYPE extends ContainsChild<PARENT_TYPE, MinorGroup<PARENT_TYPE, ?>>> MinorGroup<PARENT_TYPE, ?> newMinorGroup(PARENT_TYPE parent, String groupName, AutoIncrement groupIds) throws InvalidWintreConfigException {
        event.initialization.minorGroup.CREATING_MINOR_GROUP(groupName);
        ContainsChild<?, ?> p = parent;
        while (!(p instanceof MajorGroup)) {
            p = ((ContainsParent) p).getParent();
        }
        // The duplicate check runs before an id is drawn, so unlike newMajorGroup a failed call
        // consumes no id. Only the direct parent's children are checked, so the same name may
        // appear under a different parent.
        if (parent.hasChild(groupName)) {
            throw event.initialization.minorGroup.MINOR_GROUP_ALREADY_EXISTS_CREATION_FAILED(groupName, parent.getName());
        }
        // The group is built with a reference to parent and then added to parent's children, in
        // that order.
        MinorGroup<PARENT_TYPE, ?> minorGroup = new MinorGroup<>(groupName, groupIds.next(), parent, event);
        parent.addChild(minorGroup);
        event.initialization.minorGroup.CREATED_MINOR_GROUP(groupName);
        return minorGroup;
    }

    public void newRequest(MinorGroup parent, String requestGroupName, AutoIncrement groupIds) {
        // Draws one id, builds the request group with the current location marker from markers,
        // and adds it as a child of the given minor group.
        RequestGroup requestGroup = new RequestGroup(requestGroupName, groupIds.next(), parent, markers.getLocation(), event);
        parent.addChild(requestGroup);
    }

    public void addAgentGroup(AgentGroup newGroup) throws InvalidWintreConfigException {
        // Compares the new group with every registered one through isAgentsAlreadyAvailable. The
        // first overlap throws and the new group is never stored, so put runs only after every
        // check passes.
        agentGroups.forEachx((name, agentGroup) -> {
            if (agentGroup.isAgentsAlreadyAvailable(newGroup)) {
                throw event.initialization.agentGroup.AGENT_GROUP_ALREADY_AVAILABLE(newGroup.getName(), name);
            }
        });
        agentGroups.put(newGroup);
    }

    public void addVariable(String variableName, ThrowableSupplier<Object, InvalidWintreConfigException> valueProvider) {
        // Stores the supplier without calling it, so its InvalidWintreConfigException can arise
        // only when a caller later invokes what getVariableSupplier returns.
        this.variableMethodReferences.put(variableName, valueProvider);
    }

    public boolean hasVariable(String variable) {
        return variableMethodReferences.containsKey(variable);
    }

    public ThrowableSupplier<Object, InvalidWintreConfigException> getVariableSupplier(String variableName) {
        return variableMethodReferences.get(variableName);
    }

    public AgentGroup getAgentGroup(String name) {
        // The OTHERS group is matched case-insensitively and returned without being stored in
        // agentGroups; every other name is looked up in agentGroups.
        if (name.equalsIgnoreCase(AgentGroup.OTHERS(event).getName())) {
            return AgentGroup.OTHERS(event);
        }
        return agentGroups.get(name);
    }

    public AutoStrictMap<AgentGroup, String, AgentGroup> getAgentGroups() {
        return agentGroups;
    }

    /**
     * Collects every RequestGroup reachable from the parsed major groups into one set, walking
     * each tree with the private overload below.
     */
    public StrictSet<RequestGroup> getAllRequestGroup() {
        StrictSet<RequestGroup> requestGroups = new StrictSet<>();
        getMajorGroups().forEach(group -> getAllRequestGroup(group, requestGroups));
        return requestGroups;
    }

    /**
     * Depth-first walk: a group with children recurses into each child, skipping a null child
     * list, and a RequestGroup is added as a leaf. A group that is neither is ignored.
     */
    private void getAllRequestGroup(Group<?> group, StrictSet<RequestGroup> requestGroups) {
        if (group instanceof ContainsChild) {
            ContainsChild<?, ?> groupContainsChild = (ContainsChild<?, ?>) group;
            if (groupContainsChild.getChildren() != null) {
                for (Object child : groupContainsChild.getChildren()) {
                    getAllRequestGroup((Group<?>) child, requestGroups);
                }
            }
        } else if (group instanceof RequestGroup) {
            requestGroups.add((RequestGroup) group);
        }
    }

    public WintreProfileBargainer getProfileBargainer() throws InstantiationException, IllegalAccessException {
        // Creates a new bargainer on each call by reflection. This needs an accessible no-argument
        // constructor, and the checked exceptions reach the caller when it is missing.
        return profileBargainerClass.newInstance();
    }

    public boolean isBandwidthThrottlingEnabledInUI() {
        return isBandwidthThrottlingEnabledInUI;
    }

    public void enableBandwidthThrottlingInUI() {
        isBandwidthThrottlingEnabledInUI = true;
    }

    public void disableBandwidthThrottlingInUI() {
        isBandwidthThrottlingEnabledInUI = false;
    }

    public Optional<Pair<String, Set<String>>> getSkipThrottlingCondition() {
        return skipThrottlingCondition;
    }
}
