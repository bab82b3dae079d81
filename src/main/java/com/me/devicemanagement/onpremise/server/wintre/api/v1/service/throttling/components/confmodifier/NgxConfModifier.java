package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.confmodifier;

import com.me.devicemanagement.framework.utility.collections.Pair;
import com.me.devicemanagement.framework.utility.file.FileX;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.BandwidthZone;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.AgentGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.RequestGroup;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.ContainsParent;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.Group;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.markers.NgxMarkers;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.resource.WintreResource.Limit;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.datatype.Bandwidth;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Writes the throttling directives into the nginx conf files between the markers, replacing what
 * is there, and backs the files up and restores them.
 * <p>
 * In the http block: a map from the agent id to its agent group, a map of the skip condition, and
 * for each connection or request-rate limit a map to its key (empty, so not counted, for other
 * agent groups and skipped requests) and its limit_conn_zone or limit_req_zone. In each request
 * group's location: limit_conn and limit_req for the limits of the group and its parents, and the
 * limit_rate of the nearest group with a bandwidth, which skipped requests set back to 0.
 */
public class NgxConfModifier {

    private static final String AGENT_GROUP = "wintre_agent_group";
    private static final String SKIP = "wintre_skip";
    private static final String KEY = "$wintre_key_";
    private static final String INDENT = "    ";

    private final FileX[] confFiles;
    private final File backupPath;
    private final NgxMarkers markers;
    private final EventLogger event;

    public NgxConfModifier(FileX[] confFiles, File backupPath, NgxMarkers markers, EventLogger event) {
        this.confFiles = confFiles;
        this.backupPath = backupPath;
        this.markers = markers;
        this.event = event;
    }

    public void backupConf() throws IOException {
        Files.createDirectories(backupPath.toPath());
        for (int i = 0; i < confFiles.length; i++) {
            Files.copy(confFiles[i].requiresExist().toPath(), backup(i), StandardCopyOption.REPLACE_EXISTING);
        }
        event.confModify.BACKED_UP_WEBSERVER_CONF(backupPath);
    }

    public void restoreConf() throws IOException {
        for (int i = 0; i < confFiles.length; i++) {
            Files.copy(backup(i), confFiles[i].toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        event.confModify.RESTORED_WEBSERVER_CONF(backupPath);
    }

    private Path backup(int i) {
        return backupPath.toPath().resolve(i + "_" + confFiles[i].getName());
    }

    /**
     * @param usableBandwidth needed when bwLimiting is on
     * @param skipCondition   an nginx variable and the values for which nothing is limited
     * @return false, with the reason logged, when the conf could not be written
     */
    public boolean apply(Map<String, AgentGroup> agentGroups, Collection<RequestGroup> requestGroups, NgxVariable agentId,
                         Bandwidth usableBandwidth, boolean bwLimiting, boolean reqRateLimiting,
                         Optional<Pair<String, Set<String>>> skipCondition) {
        try {
            if (bwLimiting && usableBandwidth == null) {
                event.confModify.UNABLE_TO_MODIFY_WEBSERVER_CONF("No usable bandwidth to limit");
                return false;
            }
            Map<NgxMarkers.Marker, List<String>> blocks = new LinkedHashMap<>();
            List<String> http = new ArrayList<>();
            blocks.put(markers.getHttp(), http);

            http.add("map " + agentId + " $" + AGENT_GROUP + " {");
            http.add(INDENT + "default " + new NgxString(AgentGroup.OTHERS(event).getName()) + ";");
            for (AgentGroup agentGroup : agentGroups.values()) {
                for (String agent : agentGroup.getAgents()) {
                    http.add(INDENT + new NgxString(agent) + " " + new NgxString(agentGroup.getName()) + ";");
                }
            }
            http.add("}");
            skipCondition.ifPresent(condition -> {
                http.add("map " + new NgxVariable(condition.getKey()) + " $" + SKIP + " {");
                http.add(INDENT + "default 0;");
                condition.getValue().forEach(value -> http.add(INDENT + new NgxString(value) + " 1;"));
                http.add("}");
            });
            String skip = skipCondition.isPresent() ? "$" + SKIP : "0";

            Set<Group<?>> declared = new HashSet<>();
            for (RequestGroup requestGroup : requestGroups) {
                List<String> location = new ArrayList<>();
                BandwidthZone bandwidth = null;
                for (Group<?> group = requestGroup; group != null; group = (group instanceof ContainsParent) ? ((ContainsParent) group).getParent() : null) {
                    boolean declare = declared.add(group);
                    Limit<?> connection = group.getConnection();
                    if (connection != null) {
                        if (declare) {
                            declareZone(http, "limit_conn_zone", connection, skip, agentId, "");
                        }
                        location.add("limit_conn " + connection.zone().zoneName + " " + connection.zone().value + ";");
                    }
                    Limit<?> requestRate = group.getRequestRate();
                    if (reqRateLimiting && requestRate != null) {
                        if (declare) {
                            declareZone(http, "limit_req_zone", requestRate, skip, agentId, " rate=" + requestRate.zone().value);
                        }
                        location.add("limit_req zone=" + requestRate.zone().zoneName + ";");
                    }
                    if (bandwidth == null) {
                        bandwidth = group.getBandwidthZone();
                    }
                }
                if (bwLimiting && bandwidth != null) {
                    location.add(bandwidth.toLocationString(usableBandwidth).toString());
                    if (skipCondition.isPresent()) {
                        location.add("if ($" + SKIP + ") {");
                        location.add(INDENT + "set $limit_rate 0;");
                        location.add("}");
                    }
                }
                blocks.put(requestGroup.getLocation(), location);
            }

            Set<NgxMarkers.Marker> found = new HashSet<>();
            List<List<String>> contents = new ArrayList<>();
            for (FileX confFile : confFiles) {
                contents.add(rewrite(Files.readAllLines(confFile.requiresExist().toPath()), blocks, found));
            }
            Set<NgxMarkers.Marker> missing = new LinkedHashSet<>(blocks.keySet());
            missing.removeAll(found);
            if (!missing.isEmpty()) {
                event.confModify.UNABLE_TO_MODIFY_WEBSERVER_CONF("Markers not found", missing);
                return false;
            }
            for (int i = 0; i < confFiles.length; i++) {
                Files.write(confFiles[i].toPath(), contents.get(i));
            }
            event.confModify.MODIFIED_WEBSERVER_CONF(blocks);
            return true;
        } catch (Exception ex) {
            event.confModify.UNABLE_TO_MODIFY_WEBSERVER_CONF(ex);
            return false;
        }
    }

    /**
     * The key counts "1" for all, or the agent id per agent, when the request is not skipped and
     * is of the limit's agent group (any group when it has none).
     */
    private static void declareZone(List<String> http, String directive, Limit<?> limit, String skip, NgxVariable agentId, String rest) {
        // Numbered, as nginx's variable hash does not take names as long as the zone names.
        String key = KEY + http.stream().filter(line -> line.startsWith("limit_")).count();
        String match = limit.agentGroup() == null ? "~^0:" : "0:" + limit.agentGroup().getName();
        http.add("map " + new NgxString(skip + ":$" + AGENT_GROUP) + " " + key + " {");
        http.add(INDENT + "default \"\";");
        http.add(INDENT + new NgxString(match) + " " + new NgxString(limit.perAgent() ? agentId.toString() : "1") + ";");
        http.add("}");
        http.add(directive + " " + key + " zone=" + limit.zone().zoneName + ":1m" + rest + ";");
    }

    /**
     * Replaces the lines between each start marker found and its end marker with the block,
     * indented as the start marker.
     */
    private static List<String> rewrite(List<String> lines, Map<NgxMarkers.Marker, List<String>> blocks, Set<NgxMarkers.Marker> found) throws IOException {
        List<String> result = new ArrayList<>();
        for (Iterator<String> it = lines.iterator(); it.hasNext(); ) {
            String line = it.next();
            result.add(line);
            NgxMarkers.Marker marker = blocks.keySet().stream().filter(m -> m.start().equals(line.trim())).findFirst().orElse(null);
            if (marker == null) {
                continue;
            }
            String indent = line.substring(0, line.indexOf(line.trim()));
            blocks.get(marker).forEach(blockLine -> result.add(indent + blockLine));
            String end;
            do {
                if (!it.hasNext()) {
                    throw new IOException("No end marker after " + marker.start());
                }
                end = it.next();
            } while (!end.trim().equals(marker.end()));
            result.add(end);
            found.add(marker);
        }
        return result;
    }
}
