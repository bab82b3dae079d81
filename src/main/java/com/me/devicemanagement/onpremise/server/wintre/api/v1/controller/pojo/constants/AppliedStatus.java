package com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants;

import com.me.devicemanagement.framework.utility.IFaceUtils;
import com.me.devicemanagement.framework.utility.conditions.Objectz;
import com.me.devicemanagement.framework.utility.contains.ContainsId;

/**
 * Whether the newest configuration has been applied. A stored configuration starts IN_PROGRESS
 * (the schema's default, id 0) until a throttling run records its outcome. Ids are stored.
 */
public enum AppliedStatus implements ContainsId {
    IN_PROGRESS(0),
    SUCCESS(1),
    FAILED(2),
    SKIPPED(3),
    INVALID_ID(4)
    ;

    private final int id;
    AppliedStatus(int id) {
        this.id = id;
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    public static AppliedStatus convert(int id) {
        return Objectz.throwIfNull(IFaceUtils.convert(values(), id), () -> new IllegalArgumentException("Illegal argument for AppliedStatus : " + id));
    }

    /**
     * Every status except IN_PROGRESS is final.
     */
    public boolean isFinalStatus() {
        return this != IN_PROGRESS;
    }
}
