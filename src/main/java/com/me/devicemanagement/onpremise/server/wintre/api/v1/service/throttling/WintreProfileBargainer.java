package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.WintreConfiguration;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.apply.ApplicableProfiles;

/**
 * Chooses the profiles to apply. The main XML names the class; it needs a no-argument constructor.
 */
public interface WintreProfileBargainer {

    ApplicableProfiles getProfile(WintreConfiguration configuration);
}
