/*
 * Declares a "variables" element whose only content is one optional variable element of type
 * VariableXML, so variables can be read on their own.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.variable;

import com.me.devicemanagement.framework.utility.xml.XMLTag;
import com.me.devicemanagement.framework.utility.xml.meta.Optional;
import com.me.devicemanagement.framework.utility.xml.meta.Tag;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.VariableXML;

@Tag("variables")
public class WintreVariableXML extends XMLTag {

    @Tag
    @Optional
    public VariableXML variable;
}
