/*
 * Turns the chosen profiles into limits on the configuration's group tree. applyProfile first
 * clears every group reachable from the major groups. Then, for each profile and each group that
 * profile names, it builds connection, request-rate and bandwidth limits from the XML resource.
 * "$name" values are resolved from configuration variables and agent groups are looked up by name
 * in the configuration. Any bad value is rethrown as an InvalidWintreConfigException naming the
 * group, and groups set before the failure keep the limits they were given.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.apply;

import com.me.devicemanagement.framework.utility.datatype.DontLimitable;
import com.me.devicemanagement.framework.utility.datatype.Percentage_0_100;
import com.me.devicemanagement.framework.utility.number.Positive;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.Connection;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.RequestPerMinute;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.BandwidthZone;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.WintreConfiguration;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.WintreProfile;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.WintreZonesProvider;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.WintreZonesProvider.TYPE;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.AgentGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.BWState;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.ContainsChild;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.Group;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.resource.WintreResource;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.resource.WintreResource.Limit;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.datatype.RequestRate;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.exception.InvalidWintreConfigException;

import java.util.Map;

/**
 * Gives each group the limits of the chosen profiles; groups they do not name get none. Variables
 * ("$name") are read now.
 */
public class WintreProfileApplier {

    private final WintreConfiguration configuration;
    private final EventLogger event;
    /**
     * Created with the applier and reused by every apply call, so all zones of all applied
     * profiles come from this one provider.
     */
    private final WintreZonesProvider zones = new WintreZonesProvider();

    public WintreProfileApplier(WintreConfiguration configuration, EventLogger event) {
        this.configuration = configuration;
        this.event = event;
    }

    public void applyProfile(ApplicableProfiles profiles) throws InvalidWintreConfigException {
        event.initialization.profile.APPLYING(profiles);
        // Clearing comes first so that a group no chosen profile names ends with no limits, not
        // those of an earlier apply. The recursion reaches minor groups and their request groups.
        configuration.getMajorGroups().forEach(WintreProfileApplier::clear);
        // Profiles are applied in list order, major first. If two profiles name the same group,
        // the later setLimits call replaces all three of the earlier limits.
        for (WintreProfile profile : profiles.getProfiles()) {
            for (Map.Entry<Group<?>, WintreResource> entry : profile.getResourceMap().entrySet()) {
                apply(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Passing three nulls logs nothing in AbstractGroup. Request groups have no children, so the
     * walk stops at them.
     */
    private static void clear(Group<?> group) {
        group.setLimits(null, null, null);
        if (group instanceof ContainsChild) {
            ((ContainsChild<?, ?>) group).getChildren().forEach(WintreProfileApplier::clear);
        }
    }

    /**
     * Builds all of the group's limits from one resource and sets them in a single call. A part
     * the resource omits, or a connection or request rate written as dont-limit, stays null.
     * Connection is built before bandwidth because a percent bandwidth shares the connection zone.
     */
    private void apply(Group<?> group, WintreResource resource) throws InvalidWintreConfigException {
        try {
            Limit<Positive<Integer>> connection = null;
            Limit<RequestRate> requestRate = null;
            BandwidthZone bandwidth = null;
            if (resource.connection != null) {
                Connection xml = resource.connection;
                // value() resolves a variable first, so "$conn" and a literal parse the same way.
                // A count of 0 is refused by aboveZero, so a limit must be 1 or more.
                DontLimitable<Positive<Integer>> value = DontLimitable.positiveInteger(value(xml.value));
                if (!value.isDontLimit()) {
                    AgentGroup agentGroup = agentGroup(xml.agent_group);
                    TYPE type = xml.per_agent ? TYPE.CONNECTION_PER_AGENT : TYPE.OVERALL_CONNECTION;
                    // The limit keeps the agent group (null when the XML names none) and the
                    // per_agent flag next to the zone.
                    connection = new Limit<>(zones.newConnectionZone(group, agentGroup, type, aboveZero(value.getValue().get())), agentGroup, xml.per_agent);
                }
            }
            if (resource.requestPerMinute != null) {
                RequestPerMinute xml = resource.requestPerMinute;
                DontLimitable<Positive<Integer>> value = DontLimitable.positiveInteger(value(xml.value));
                if (!value.isDontLimit()) {
                    AgentGroup agentGroup = agentGroup(xml.agent_group);
                    TYPE type = xml.per_agent ? TYPE.REQUEST_RATE_PER_AGENT : TYPE.OVERALL_REQUEST_RATE;
                    // The request rate is built from the plain integer once aboveZero has passed
                    // it.
                    RequestRate rate = new RequestRate(aboveZero(value.getValue().get()).get());
                    requestRate = new Limit<>(zones.newRequestRateZone(group, agentGroup, type, rate), agentGroup, xml.per_agent);
                }
            }
            if (resource.bandwidth != null) {
                // Unlike connection and request rate, a bandwidth written as dont-limit still
                // yields a zone, the DONT_LIMIT one.
                DontLimitable<Percentage_0_100> percent = DontLimitable.percentage(value(resource.bandwidth.value));
                if (percent.isDontLimit()) {
                    bandwidth = BandwidthZone.dont_limit();
                } else if (connection == null) {
                    throw new InvalidWintreConfigException("A bandwidth percent needs a connection limit to share it");
                } else {
                    // The zone is a share of the connection zone; for example, 40 means 40 percent
                    // tied to this group's connection zone.
                    bandwidth = new BandwidthZone(BWState.PERCENT, percent.getValue().get(), connection.zone());
                }
            }
            group.setLimits(bandwidth, connection, requestRate);
        } catch (InvalidWintreConfigException | RuntimeException ex) {
            throw new InvalidWintreConfigException("Invalid limits for group " + group.getName() + " : " + ex.getMessage(), ex);
        }
    }

    /**
     * The value as written, or the named variable's value for "$name".
     */
    private String value(String text) throws InvalidWintreConfigException {
        // Text without a leading "$" passes through unchanged. The text must not be null.
        if (!text.startsWith("$")) {
            return text;
        }
        // For example, "$dsConn" looks up the variable named "dsConn".
        String name = text.substring(1);
        if (!configuration.hasVariable(name)) {
            throw new InvalidWintreConfigException("Unknown variable " + text);
        }
        // The supplier is called on each use, so the variable's value at apply time is used.
        // text() turns it back into text that parses like a literal.
        return text(configuration.getVariableSupplier(name).get());
    }

    /**
     * Unwraps to a plain number. A DontLimitable recurses into what it holds, so a limited
     * Positive 25 gives "25" and an unlimited one gives "dont-limit". Any other type goes through
     * String.valueOf, so null gives "null".
     */
    private static String text(Object value) {
        if (value instanceof DontLimitable<?> limitable) {
            return limitable.isDontLimit() ? "dont-limit" : text(limitable.getValue().get());
        }
        if (value instanceof Positive<?> positive) {
            return String.valueOf(positive.get());
        }
        if (value instanceof Percentage_0_100 percent) {
            return String.valueOf(percent.intValue());
        }
        return String.valueOf(value);
    }

    /**
     * A null name is not an error: the limit then counts all agents. An unknown name is an error.
     */
    private AgentGroup agentGroup(String name) throws InvalidWintreConfigException {
        if (name == null) {
            return null;
        }
        AgentGroup agentGroup = configuration.getAgentGroup(name);
        if (agentGroup == null) {
            throw new InvalidWintreConfigException("Unknown agent group " + name);
        }
        return agentGroup;
    }

    /**
     * A Positive may still hold 0, which this refuses. apply wraps the resulting exception with
     * the group's name.
     */
    private static Positive<Integer> aboveZero(Positive<Integer> value) {
        if (value.get() == 0) {
            throw new IllegalArgumentException("A limit must be above 0 or dont-limit");
        }
        return value;
    }
}
