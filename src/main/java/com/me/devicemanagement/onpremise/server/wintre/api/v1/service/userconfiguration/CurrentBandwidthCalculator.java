/*
 * Works out the outgoing bandwidth in effect right now and whether it meets the configured
 * minimum. When control is disabled it returns an empty result, and any non-manual configuration
 * throws. ALL_DAYS applies one percentage to the outgoing bandwidth. SPECIFIC_DAYS picks the first
 * profile listing today's weekday, then that profile's first slot containing the current minute.
 * It falls back to the full outgoing bandwidth when no profile or slot matches.
 * validateIfSufficient then writes the figure and the sufficiency result into the returned object.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.userconfiguration;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.ConfigurationType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.SlotMatchType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwConfiguration;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwUserProfile;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwUserProfileSlot;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwValidationValues;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.CurrentBandwidth;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.exception.UnexpectedDBDataException;

import java.util.Optional;
import java.util.Set;

public class CurrentBandwidthCalculator {

	public static CurrentBandwidth calculate(BwValidationValues validationValues, BwConfiguration configuration,
			Set<BwUserProfile> profiles) throws UnexpectedDBDataException {

		int minimumRequiredBandwidth = validationValues.minimumBandwidth;

		CurrentBandwidth currentBandwidth = new CurrentBandwidth();

		if (!configuration.isBandwidthControlEnabled) {
			// A fresh object is returned rather than currentBandwidth, so no match type or
			// bandwidth value gets set.
			return new CurrentBandwidth() /* no limit */;
		}
		if (configuration.configurationType != ConfigurationType.MANUAL) {
			throw new UnexpectedDBDataException("Manual Configuration is only allowed");
		}
		switch (configuration.allocationType) {
			case ALL_DAYS:
				currentBandwidth.matchType = SlotMatchType.ALL_DAYS;
				// Integer arithmetic with multiplication first: 100 Mbps at 37 percent gives 3700
				// / 100 = 37, and any remainder is truncated.
				validateIfSufficient(configuration.outgoingBandwidth * configuration.allocatedBandwidthForAllDays.intValue() / 100,
						currentBandwidth, minimumRequiredBandwidth);
				break;
			case SPECIFIC_DAYS:
				currentBandwidth.matchType = SlotMatchType.NO_SLOT_IN_SPECIFIC_DAYS;
				CurrentDateTime dateTime = new CurrentDateTime();
				// If more than one profile covers today, the one picked depends on the set's
				// iteration order.
				Optional<BwUserProfile> matchedProfile = profiles.stream().filter(
						p -> p.days.contains(dateTime.weekday)
				).findFirst();
				int outgoingBandwidth;
				if (!matchedProfile.isPresent()) {
					outgoingBandwidth = configuration.outgoingBandwidth;
				} else {
					Optional<BwUserProfileSlot> slot = matchedProfile.get().timeSlots.stream().filter(
							s -> dateTime.isBetween(s.fromTimeInMinute(), s.toTimeInMinute())
					).findFirst();
					// Without a matching slot, the full outgoing bandwidth applies and the match
					// type stays NO_SLOT_IN_SPECIFIC_DAYS.
					outgoingBandwidth = slot.map(
							bwUserProfileSlot -> {
								currentBandwidth.matchType = SlotMatchType.SLOT_IN_SPECIFIC_DAYS;
								currentBandwidth.matchedSlotId = bwUserProfileSlot.slotId;
								return configuration.outgoingBandwidth * bwUserProfileSlot.bandwidth / 100;
							}
					).orElseGet(() -> configuration.outgoingBandwidth);
				}
				validateIfSufficient(outgoingBandwidth, currentBandwidth, minimumRequiredBandwidth);
				break;
		}
		return currentBandwidth;
	}

	private static void validateIfSufficient(int bandwidth, CurrentBandwidth currentBandwidth,
			int minimumRequiredBandwidth) {
		currentBandwidth.bandwidth = bandwidth;
		// The alert fields are filled only when the bandwidth falls short; a sufficient result
		// leaves minimumRequiredBandwidth and alertMessage untouched.
		if (bandwidth < minimumRequiredBandwidth) {
			currentBandwidth.isSufficient = false;
			currentBandwidth.minimumRequiredBandwidth = minimumRequiredBandwidth;
			currentBandwidth.alertMessage = "Minimum required bandwidth is " + minimumRequiredBandwidth + " Mbps";
		} else {
			currentBandwidth.isSufficient = true;
		}
	}
}
