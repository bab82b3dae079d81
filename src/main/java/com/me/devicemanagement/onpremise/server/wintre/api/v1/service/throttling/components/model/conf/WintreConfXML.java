package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.conf;

import com.me.devicemanagement.framework.utility.xml.XMLTag;
import com.me.devicemanagement.framework.utility.xml.meta.Attr;
import com.me.devicemanagement.framework.utility.xml.meta.Optional;
import com.me.devicemanagement.framework.utility.xml.meta.Tag;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.BandwidthInXml;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.Connection;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.RequestPerMinute;

/**
 * wintre_main_configuration.xml. Paths are relative to the server home.
 */
@Tag("wintre_configuration")
public class WintreConfXML extends XMLTag {

    public Constants constants;
    public Markers markers;
    public WebserverConf[] webserver_confs;
    public Module[] modules;
    public ProfileBargainer profile_bargainer;
    @Optional
    public AgentGroup[] agent_groups;
    @Optional
    public SkipThrottling skip_throttling;
    @Optional
    public MajorProfile[] major_profiles;

    @Tag("constants")
    public class Constants extends XMLTag {

        @Attr
        public String backup_path;
        @Attr
        public BW_LIMITING_SWITCH bandwidth_limiting;
        @Attr
        public REQ_RATE_LIMITING_SWITCH request_rate_limiting;
    }

    /**
     * Comment lines of the nginx conf; Wintre writes its directives between a start and its end.
     * Location markers are followed by the request group's name.
     */
    @Tag("markers")
    public class Markers extends XMLTag {

        @Attr
        public String http_start;
        @Attr
        public String http_end;
        @Attr
        public String location_start;
        @Attr
        public String location_end;
    }

    @Tag("webserver_conf")
    public class WebserverConf extends XMLTag {

        @Attr
        public String path;
    }

    /**
     * A module XML (WintreModuleXML).
     */
    @Tag("module")
    public class Module extends XMLTag {

        @Attr
        public String path;
    }

    @Tag("profile_bargainer")
    public class ProfileBargainer extends XMLTag {

        @Attr("class")
        public String className;
    }

    /**
     * Agents (resource ids, comma separated) that limits may count apart from the others.
     */
    @Tag("agent_group")
    public class AgentGroup extends XMLTag {

        @Attr
        public String name;
        @Attr
        public String agents;
    }

    /**
     * Requests whose nginx variable has one of the values (comma separated) are not limited.
     */
    @Tag("skip_throttling")
    public class SkipThrottling extends XMLTag {

        @Attr
        public String variable;
        @Attr
        public String values;
    }

    /**
     * Limits on major groups.
     */
    @Tag("major_profile")
    public class MajorProfile extends XMLTag {

        @Attr
        public String name;
        @Attr("default")
        @Optional
        public boolean _default = false;
        @Optional
        public MajorGroup[] major_groups;

        @Tag("major_group")
        public class MajorGroup extends XMLTag {

            @Attr
            public String name;
            @Optional
            public BandwidthInXml bandwidth;
            @Optional
            public Connection connection;
            @Optional
            public RequestPerMinute request_per_minute;
        }
    }
}
