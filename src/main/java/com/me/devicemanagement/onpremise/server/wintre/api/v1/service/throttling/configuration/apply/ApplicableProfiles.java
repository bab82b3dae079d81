/*
 * Holds the profiles picked for applying, a major profile plus minor profiles keyed by major
 * group, and flattens them into one list for WintreProfileApplier to walk.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.apply;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.WintreProfile;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.MajorGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The profiles a bargainer chose: one major profile and one minor profile per major group (each
 * may be null: none).
 */
public class ApplicableProfiles {

    public final WintreProfile majorProfile;
    public final Map<MajorGroup, WintreProfile> minorProfiles;

    public ApplicableProfiles(WintreProfile majorProfile, Map<MajorGroup, WintreProfile> minorProfiles) {
        this.majorProfile = majorProfile;
        this.minorProfiles = minorProfiles;
    }

    /**
     * The major profile comes first, then the minor profiles in the map's iteration order. Nulls
     * are removed only after everything is added, so a null major profile or a null map value is
     * simply skipped. minorProfiles itself must not be null.
     */
    public List<WintreProfile> getProfiles() {
        List<WintreProfile> profiles = new ArrayList<>();
        profiles.add(majorProfile);
        profiles.addAll(minorProfiles.values());
        profiles.removeIf(Objects::isNull);
        return profiles;
    }

    @Override
    public String toString() {
        // Prints only the non-null profiles, in the same order in which they are applied.
        return getProfiles().toString();
    }
}
