/*
 * Picks the profiles to apply by taking the configuration's default major profile together with
 * its default minor profiles, so the result depends on the configuration alone.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.WintreConfiguration;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.apply.ApplicableProfiles;

/**
 * Chooses the default major profile and each major group's default minor profile.
 */
public class DefaultProfileBargainer implements WintreProfileBargainer {

    @Override
    public ApplicableProfiles getProfile(WintreConfiguration configuration) {
        // No other state is consulted, so every call on the same configuration gives the same
        // defaults.
        return new ApplicableProfiles(configuration.getDefaultMajorProfile(), configuration.getDefaultMinorProfiles());
    }
}
