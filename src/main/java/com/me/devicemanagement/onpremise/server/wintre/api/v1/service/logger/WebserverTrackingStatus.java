/*
 * Outcomes of starting or restarting the webserver together with applying throttling. Ids are
 * positive for success and negative for each failure combination.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger;

import com.me.devicemanagement.framework.utility.IFaceUtils;
import com.me.devicemanagement.framework.utility.conditions.Objectz;
import com.me.devicemanagement.framework.utility.contains.ContainsId;
import com.me.devicemanagement.framework.utility.track.anno.TrackerCreator;

public enum WebserverTrackingStatus implements ContainsId {
    SUCCESS_START(1),
    SUCCESS_RESTART(2),
    STARTED_BUT_FAILED_THROTTLING(-1),
    RESTARTED_BUT_FAILED_THROTTLING(-2),
    UNABLE_TO_START_AND_APPLY_THROTTLING(-3),
    UNABLE_TO_RESTART_AND_APPLY_THROTTLING(-4),
    APPLIED_THROTTLING_BUT_UNABLE_TO_START(-5),
    APPLIED_THROTTLING_BUT_UNABLE_TO_RESTART(-6)
    ;

    private final int id;
    WebserverTrackingStatus(int id) {
        this.id = id;
    }
    @Override
    public Integer getId() {
        return this.id;
    }

    /**
     * Maps a stored id back to its constant. Ids with no constant, such as 0 or 3, throw
     * IllegalArgumentException.
     */
    @TrackerCreator
    public static WebserverTrackingStatus convert(int id) {
        return Objectz.throwIfNull(IFaceUtils.convert(values(), id), () -> new IllegalArgumentException("Illegal argument for WebserverTrackingStatus : " + id));
    }

    /**
     * Every failure, whether of the start, the restart or the throttling, has a negative id, so
     * one sign check covers all of them.
     */
    public boolean isError() {
        return this.id < 0;
    }
}
