/*
 * Kinds of apply, each tied to a fixed id from 0 to 4, which getId returns.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger;

import com.me.devicemanagement.framework.utility.contains.ContainsId;

public enum ApplyType implements ContainsId{
    ALL_DAY(0),
    TIME_SLOT(1),
    NO_TIME_SLOT(2),
    DISABLED(3),
    NO_CONFIGURATION(4)
    ;
    private final int id;

    ApplyType(int id) {
        this.id = id;
    }

    @Override
    public Integer getId() {
        return this.id;
    }
}
