/*
 * Outcomes of applying a throttling profile, each with a fixed integer id. Negative ids are
 * failures and 1 is success.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger;

import com.me.devicemanagement.framework.utility.IFaceUtils;
import com.me.devicemanagement.framework.utility.conditions.Objectz;
import com.me.devicemanagement.framework.utility.contains.ContainsId;
import com.me.devicemanagement.framework.utility.track.anno.TrackerCreator;

public enum ApplyStatus implements ContainsId {
    PRE_APPLY_ERROR(-1),
    FAILED_GETTING_PROFILE_BARGAINER(-2),
    ERROR_APPLYING_PROFILE(-3),
    UNABLE_TO_MODIFY_CONF(-4),
    UNTRACEABLE_EXCEPTION_OCCURRED(-5),
    EXCEPTION_OCCURRED(-6),
    SUCCESSFULLY_APPLIED(1)
    ;

    private final int id;
    ApplyStatus(int id) {
        this.id = id;
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    /**
     * Looks up the constant with the given id and throws IllegalArgumentException when none
     * matches, for example for 0 or -7.
     */
    @TrackerCreator
    public static ApplyStatus convert(int id) {
        return Objectz.throwIfNull(IFaceUtils.convert(values(), id), () -> new IllegalArgumentException("Illegal argument for ApplyStatus : " + id));
    }

    public boolean isError() {
        return isError(this.id);
    }
    /**
     * This static form classifies a raw stored id without converting it, so unknown negative ids
     * still count as errors.
     */
    public static boolean isError(int id) {
        return id < 0;
    }
}
