/*
 * Describes, through XMLTag subclasses and their @Tag, @Attr and @Optional annotations, the XML
 * shape of a wintre module. The module has a tree of named major groups with nested minor groups
 * and requests, a list of profiles that set bandwidth, connection and request-per-minute limits on
 * minor groups of one major group, and an optional variable block. The nested types are inner
 * classes, so each element object lives inside its parent's object. Two validate methods add rules
 * beyond the annotations: each major group gets one default profile, and a profile's minor group
 * may not hold both child minor groups and request groups.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.throttling;

import com.me.devicemanagement.framework.utility.xml.Validation;
import com.me.devicemanagement.framework.utility.xml.XMLTag;
import com.me.devicemanagement.framework.utility.xml.meta.Attr;
import com.me.devicemanagement.framework.utility.xml.meta.Optional;
import com.me.devicemanagement.framework.utility.xml.meta.Tag;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.BandwidthInXml;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.Connection;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.RequestPerMinute;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.VariableXML;

import java.util.HashMap;
import java.util.Map;

@Tag("wintre")
public class WintreModuleXML extends XMLTag {

    public Groups groups;
    public MinorProfiles minor_profile;
    @Tag
    @Optional
    public VariableXML variable;

    @Tag
    public class Groups extends XMLTag {

        public MajorGroup[] major_groups;

        /**
         * A major group is a named root. Minor groups under it nest through
         * MinorGroup.minor_groups, so the group tree can be any depth, and requests are the leaves
         * that carry only a name.
         */
        @Tag("major_group")
        public class MajorGroup extends XMLTag {

            @Attr
            public String name;
            public MinorGroup[] minor_groups;

            @Tag("minor_group")
            public class MinorGroup extends XMLTag {

                @Attr
                public String name;
                @Tag
                @Optional
                public MinorGroup[] minor_groups;
                @Optional
                public Request[] requests;

                @Tag("request")
                public class Request extends XMLTag {

                    @Attr
                    public String name;
                }
            }
        }
    }

    @Tag
    public class MinorProfiles extends XMLTag {

        public Profile[] profiles;

        /**
         * A profile targets one major group, named by the major_group attribute as a plain string.
         * MinorProfiles.validate groups profiles by that string, so names that differ only in case
         * count as separate groups.
         */
        @Tag("profile")
        public class Profile extends XMLTag {

            @Attr
            public String name;
            @Attr
            public String major_group;
            /**
             * "default" is a reserved word in Java, so the field is named _default and bound to
             * the attribute by name. When the attribute is absent, the initializer leaves it
             * false.
             */
            @Attr("default")
            @Optional
            public boolean _default = false;
            @Optional
            public MinorGroup[] minor_groups;

            /**
             * Mirrors the group tree from Groups, but here each minor group may set its own
             * bandwidth, connection and request_per_minute limits. Below that, it continues either
             * into nested minor groups or into request groups.
             */
            @Tag("minor_group")
            public class MinorGroup extends XMLTag {

                @Attr
                public String name;
                @Tag
                @Optional
                public BandwidthInXml bandwidth;
                @Tag
                @Optional
                public Connection connection;
                @Tag
                @Optional
                public RequestPerMinute request_per_minute;
                @Tag
                @Optional
                public MinorGroup[] minor_groups;
                @Optional
                public RequestGroup[] request_groups;

                /**
                 * A request group is a leaf of the profile tree: it carries the same three
                 * optional limits and has no children.
                 */
                @Tag
                public class RequestGroup extends XMLTag {

                    @Attr
                    public String name;
                    @Tag
                    @Optional
                    public BandwidthInXml bandwidth;
                    @Tag
                    @Optional
                    public Connection connection;
                    @Tag
                    @Optional
                    public RequestPerMinute request_per_minute;
                }

                /**
                 * Rejects a minor group that has both kinds of children, where a null or
                 * zero-length array counts as absent. For example, one nested minor_group plus one
                 * request_group fails, while two nested minor groups and no request groups pass.
                 */
                public Validation validate() {
                    boolean isMinorGroupAvailable = minor_groups != null && minor_groups.length > 0;
                    boolean isRequestGroupAvailable = request_groups != null && request_groups.length > 0;
                    return Validation.failIf(isMinorGroupAvailable && isRequestGroupAvailable, "Both Minor and Request Group cant be present within a minor group");
                }

            }
        }

        /**
         * Groups profiles by their major_group attribute, and each major group needs exactly one
         * default profile. For example, two default profiles of major group "a" fail on the second
         * one. A major group "b" with no default profile fails after the loop.
         */
        public Validation validate() {
            Map<String, Boolean> hasDefault = new HashMap<>();
            for (Profile profile : profiles) {
                // Records every major group as false first, so groups that never get a default
                // still reach the check in the second loop.
                hasDefault.putIfAbsent(profile.major_group, false);
                if (profile._default) {
                    // The get cannot return null here, because putIfAbsent has just stored a value
                    // for this key, so the unboxing never meets null.
                    if (hasDefault.get(profile.major_group)) {
                        return Validation.fail("More than one default major profiles are present");
                    }
                    hasDefault.put(profile.major_group, true);
                }
            }

            // Runs only after every profile has been seen. If several groups lack a default, only
            // the first one in HashMap iteration order is reported, and that order is not fixed.
            for (Map.Entry<String, Boolean> entry : hasDefault.entrySet()) {
                if (!entry.getValue()) {
                    return Validation.fail("No default major profile is found for Major group : " + entry.getKey());
                }
            }
            return Validation.pass();
        }
    }
}
