/*
 * Turns the parsed main XML, and each module XML it names, into one WintreConfiguration. The
 * constants, markers, file lists, bargainer class and skip condition come first, then the agent
 * groups. Each module then adds its groups, its variables and its minor profiles, in file order.
 * After every module is read, each major group must have a default minor profile. Major profiles
 * from the main XML are read last, because they find their major groups by name. All failures
 * surface as InvalidWintreConfigException.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration;

import com.me.devicemanagement.framework.utility.collections.Pair;
import com.me.devicemanagement.framework.utility.collections.map.StrictMap;
import com.me.devicemanagement.framework.utility.datatype.auto.AutoIncrement;
import com.me.devicemanagement.framework.utility.file.FileX;
import com.me.devicemanagement.framework.utility.file.FolderX;
import com.me.devicemanagement.framework.utility.function.ThrowableSupplier;
import com.me.devicemanagement.framework.utility.xml.XMLMapper;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreProfileBargainer;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.VariableXML;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.conf.WintreConfXML;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.throttling.WintreModuleXML;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.constants.WintreConstants;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.AgentGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.MajorGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.MinorGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.RequestGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.ContainsChild;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.Group;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.markers.NgxMarkers;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.resource.WintreResource;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.exception.InvalidWintreConfigException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds the WintreConfiguration from the main XML and the module XMLs it names.
 */
public class WintreXMLReader {

    /**
     * Any exception that is not already an InvalidWintreConfigException is wrapped into one, with
     * the cause kept.
     */
    public static WintreConfiguration readConfiguration(EventLogger event, WintreConfXML xml) throws InvalidWintreConfigException {
        try {
            FolderX home = FolderX.SERVER_HOME();
            // backup_path is resolved under the server home, as are the conf and module paths
            // below.
            WintreConstants constants = new WintreConstants(home.cd(xml.constants.backup_path),
                    xml.constants.bandwidth_limiting, xml.constants.request_rate_limiting);
            NgxMarkers markers = new NgxMarkers(new NgxMarkers.Marker(xml.markers.http_start, xml.markers.http_end),
                    new NgxMarkers.Marker(xml.markers.location_start, xml.markers.location_end));
            // Conf and module files keep the order they have in the XML, and modules are read in
            // that order.
            FileX[] confFiles = Arrays.stream(xml.webserver_confs).map(conf -> home.file(conf.path)).toArray(FileX[]::new);
            FileX[] moduleFiles = Arrays.stream(xml.modules).map(module -> home.file(module.path)).toArray(FileX[]::new);
            // Only loads the class and checks that it implements WintreProfileBargainer; a class
            // that doesn't fails with ClassCastException, which is wrapped below.
            Class<? extends WintreProfileBargainer> bargainer = Class.forName(xml.profile_bargainer.className).asSubclass(WintreProfileBargainer.class);
            // A missing skip_throttling gives an empty Optional. The values are split on commas,
            // trimmed, stripped of empty entries and deduplicated in order; for example, "a, b,,a"
            // gives [a, b].
            Optional<Pair<String, Set<String>>> skip = Optional.ofNullable(xml.skip_throttling)
                    .map(skipXml -> Pair.of(skipXml.variable, split(skipXml.values)));

            WintreConfiguration configuration = new WintreConfiguration(constants, markers, confFiles, moduleFiles, bargainer, skip, event);
            for (WintreConfXML.AgentGroup agentGroup : xml.agent_groups) {
                configuration.addAgentGroup(new AgentGroup(agentGroup.name, split(agentGroup.agents)));
            }
            // One counter, starting at 1, is passed through every module and every group kind, so
            // group ids follow the reading order across all modules.
            AutoIncrement groupIds = AutoIncrement.from(1);
            // Collects major groups across all modules, since a major group may be declared in one
            // module and get its default profile in another; it is checked only after the loop.
            Set<MajorGroup> withDefaultProfile = new HashSet<>();
            for (FileX moduleFile : moduleFiles) {
                event.initialization.READING_MODULE_XML(moduleFile);
                WintreModuleXML module;
                try {
                    // Each module is mapped into a fresh WintreModuleXML, and a mapping error is
                    // reported with the module's file.
                    module = (WintreModuleXML) XMLMapper.map(WintreInstances.AppServerInstance.getLogger(), moduleFile, new WintreModuleXML());
                } catch (Exception ex) {
                    throw new InvalidWintreConfigException("Invalid module XML " + moduleFile + " : " + ex.getMessage(), ex);
                }
                readModule(configuration, module, groupIds, withDefaultProfile);
            }
            for (MajorGroup majorGroup : configuration.getMajorGroups()) {
                if (!withDefaultProfile.contains(majorGroup)) {
                    throw new InvalidWintreConfigException("No default profile for major group " + majorGroup.getName());
                }
            }
            // Major profiles give limits directly per major group and belong to no major group,
            // hence the null owner below.
            for (WintreConfXML.MajorProfile profile : xml.major_profiles) {
                StrictMap<Group<?>, WintreResource> resources = new StrictMap<>();
                for (WintreConfXML.MajorProfile.MajorGroup group : profile.major_groups) {
                    MajorGroup majorGroup = configuration.getMajorGroup(group.name);
                    // Group names are matched exactly, so a major group that no module declared is
                    // rejected here.
                    if (majorGroup == null) {
                        throw new InvalidWintreConfigException("Major profile " + profile.name + " names an unknown major group " + group.name);
                    }
                    resources.put(majorGroup, new WintreResource(group.bandwidth, group.connection, group.request_per_minute));
                }
                configuration.addMajorProfile(new WintreProfile(profile.name, null, resources, profile._default));
            }
            return configuration;
        } catch (InvalidWintreConfigException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new InvalidWintreConfigException("Invalid Wintre configuration : " + ex, ex);
        }
    }

    /**
     * Groups are read before profiles because profiles look up major groups, minor groups and
     * request groups by name.
     */
    private static void readModule(WintreConfiguration configuration, WintreModuleXML module, AutoIncrement groupIds, Set<MajorGroup> withDefaultProfile) throws InvalidWintreConfigException {
        for (WintreModuleXML.Groups.MajorGroup majorXml : module.groups.major_groups) {
            // A major group name seen in an earlier module is reused, so several modules can hang
            // minor groups under the same major group.
            MajorGroup majorGroup = configuration.newOrExistingMajorGroup(majorXml.name, groupIds);
            for (WintreModuleXML.Groups.MajorGroup.MinorGroup minorXml : majorXml.minor_groups) {
                readMinorGroup(configuration, majorGroup, minorXml, groupIds);
            }
        }
        // The variable tag is optional in a module, unlike the groups and minor profiles read
        // here.
        if (module.variable != null) {
            for (VariableXML.Var var : module.variable.vars) {
                // Only a supplier is stored; the class is loaded and the member read when the
                // supplier is called.
                configuration.addVariable(var.name, variable(var));
            }
        }
        for (WintreModuleXML.MinorProfiles.Profile profile : module.minor_profile.profiles) {
            MajorGroup majorGroup = configuration.getMajorGroup(profile.major_group);
            if (majorGroup == null) {
                throw new InvalidWintreConfigException("Profile " + profile.name + " names an unknown major group " + profile.major_group);
            }
            StrictMap<Group<?>, WintreResource> resources = new StrictMap<>();
            readProfileGroups(majorGroup, profile.minor_groups, resources);
            // Every profile is attached to its major group; the default flag only feeds the check
            // run after all modules are read.
            configuration.addMinorProfile(majorGroup, new WintreProfile(profile.name, majorGroup, resources, profile._default));
            if (profile._default) {
                withDefaultProfile.add(majorGroup);
            }
        }
    }

    /**
     * Raw types, because the parent may be a major group or a minor group. Ids are taken depth
     * first: the minor group gets its id before its nested minor groups, and those before its
     * requests.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void readMinorGroup(WintreConfiguration configuration, ContainsChild parent, WintreModuleXML.Groups.MajorGroup.MinorGroup xml, AutoIncrement groupIds) throws InvalidWintreConfigException {
        MinorGroup minorGroup = configuration.newMinorGroup(parent, xml.name, groupIds);
        for (WintreModuleXML.Groups.MajorGroup.MinorGroup child : xml.minor_groups) {
            readMinorGroup(configuration, minorGroup, child, groupIds);
        }
        for (WintreModuleXML.Groups.MajorGroup.MinorGroup.Request request : xml.requests) {
            // Child minor groups are created before the requests, so a request may not reuse the
            // name of a child minor group or of an earlier request.
            if (minorGroup.hasChild(request.name)) {
                throw new InvalidWintreConfigException("Request group " + request.name + " already exists in " + xml.name);
            }
            configuration.newRequest(minorGroup, request.name, groupIds);
        }
    }

    /**
     * The limits of a profile's minor groups and request groups, found by name under the parent.
     */
    private static void readProfileGroups(ContainsChild<?, ?> parent, WintreModuleXML.MinorProfiles.Profile.MinorGroup[] minorXmls, StrictMap<Group<?>, WintreResource> resources) throws InvalidWintreConfigException {
        // Mirrors the profile's nesting. For a profile minor group A holding minor group B and
        // request group r, A is found under the parent, and both B and r are found under A.
        for (WintreModuleXML.MinorProfiles.Profile.MinorGroup minorXml : minorXmls) {
            Group<?> minorGroup = child(parent, minorXml.name);
            // A name that matches a request group where a minor group is expected is rejected, not
            // silently skipped.
            if (!(minorGroup instanceof MinorGroup)) {
                throw new InvalidWintreConfigException(minorXml.name + " in " + parent.getName() + " is not a minor group");
            }
            resources.put(minorGroup, new WintreResource(minorXml.bandwidth, minorXml.connection, minorXml.request_per_minute));
            readProfileGroups((MinorGroup<?, ?>) minorGroup, minorXml.minor_groups, resources);
            for (WintreModuleXML.MinorProfiles.Profile.MinorGroup.RequestGroup requestXml : minorXml.request_groups) {
                Group<?> requestGroup = child((MinorGroup<?, ?>) minorGroup, requestXml.name);
                if (!(requestGroup instanceof RequestGroup)) {
                    throw new InvalidWintreConfigException(requestXml.name + " in " + minorXml.name + " is not a request group");
                }
                resources.put(requestGroup, new WintreResource(requestXml.bandwidth, requestXml.connection, requestXml.request_per_minute));
            }
        }
    }

    /**
     * Linear search that returns the first child with that exact name; a name with no match
     * throws.
     */
    private static Group<?> child(ContainsChild<?, ?> parent, String name) throws InvalidWintreConfigException {
        for (Group<?> child : parent.getChildren()) {
            if (child.getName().equals(name)) {
                return child;
            }
        }
        throw new InvalidWintreConfigException("No group " + name + " in " + parent.getName());
    }

    /**
     * Reads the variable's public static field, else its no-argument static method.
     */
    private static ThrowableSupplier<Object, InvalidWintreConfigException> variable(VariableXML.Var var) {
        // Runs at each call of the supplier, not when the module is read.
        return () -> {
            try {
                Class<?> type = Class.forName(var.className);
                try {
                    // getField finds only public fields, inherited ones included; get(null) reads
                    // the static value.
                    return type.getField(var.member).get(null);
                } catch (NoSuchFieldException ex) {
                    // Reached only when no public field has that name; the method must be public
                    // and take no arguments, and if none exists, NoSuchMethodException is wrapped
                    // below.
                    return type.getMethod(var.member).invoke(null);
                }
            } catch (Exception ex) {
                throw new InvalidWintreConfigException("Unable to read variable " + var.name + " : " + ex, ex);
            }
        };
    }

    /**
     * Whitespace around each entry is dropped, empty entries are skipped, and duplicates keep
     * their first position.
     */
    private static Set<String> split(String values) {
        return Arrays.stream(values.split(",")).map(String::trim).filter(value -> !value.isEmpty())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
