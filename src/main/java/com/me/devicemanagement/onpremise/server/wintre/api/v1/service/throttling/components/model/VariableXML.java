package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model;

import com.me.devicemanagement.framework.utility.xml.XMLTag;
import com.me.devicemanagement.framework.utility.xml.meta.Attr;
import com.me.devicemanagement.framework.utility.xml.meta.Tag;

/**
 * Variables that limit values name as "$name". Each one is read, when a profile is applied, from a
 * public static field or no-argument static method of a class.
 */
@Tag("variable")
public class VariableXML extends XMLTag {

    public Var[] vars;

    @Tag("var")
    public class Var extends XMLTag {

        @Attr
        public String name;
        @Attr("class")
        public String className;
        @Attr
        public String member;
    }
}
