package com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants;

import com.me.devicemanagement.framework.utility.IFaceUtils;
import com.me.devicemanagement.framework.utility.conditions.Objectz;
import com.me.devicemanagement.framework.utility.contains.ContainsId;

/**
 * One bandwidth share for all days, or shares per profile days and time slots. Ids are stored.
 */
public enum AllocationType implements ContainsId {
    ALL_DAYS(1),
    SPECIFIC_DAYS(2)
    ;

    public final int id;
    AllocationType(int id) {
        this.id = id;
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    public static AllocationType convert(int id) {
        return Objectz.throwIfNull(IFaceUtils.convert(values(), id), () -> new IllegalArgumentException("Illegal argument for AllocationType : " + id));
    }
}
