/*
 * Maps each way of giving the outgoing bandwidth to a stored integer id and back; convert turns a
 * stored id into its constant, and getId exposes that id through ContainsId.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants;

import com.me.devicemanagement.framework.utility.IFaceUtils;
import com.me.devicemanagement.framework.utility.conditions.Objectz;
import com.me.devicemanagement.framework.utility.contains.ContainsId;

/**
 * How the outgoing bandwidth is given. Ids are stored.
 */
public enum ConfigurationType implements ContainsId {
    MANUAL(1),
    AUTOMATIC(2)
    ;

    public final int id;
    ConfigurationType(int id) {
        this.id = id;
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    public static ConfigurationType convert(int id) {
        // An id that matches no constant, such as 0 or 3, ends in an IllegalArgumentException
        // naming that id.
        return Objectz.throwIfNull(IFaceUtils.convert(values(), id), () -> new IllegalArgumentException("Illegal argument for ConfigurationType : " + id));
    }
}
