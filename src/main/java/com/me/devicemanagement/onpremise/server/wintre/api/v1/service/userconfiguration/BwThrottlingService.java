/*
 * Reads and checks the user's bandwidth settings for the API. getCompleteDetail checks that the
 * feature is enabled, loads the stored configuration or a disabled default, and computes the
 * bandwidth in force now. On request it also refreshes the low-bandwidth warning and the agent and
 * DS counts held in WintreData.StaticData. isDSorAgentChanged compares fresh counts with the last
 * ones updateStaticData stored. State lives in static fields of WintreData and in the flag here.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.userconfiguration;

import com.me.devicemanagement.framework.server.agent.AgentCountProvider;
import com.me.devicemanagement.framework.utility.datatype.DontLimitable;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.CompleteDetail;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.AllocationType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.ConfigurationType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.MinBandwidthWarningType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwConfiguration;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwUserProfile;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwValidationValues;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.CurrentBandwidth;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.faultbridge.FaultBridge;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.faultbridge.FaultBridgeFetcher;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.model.conf.BW_LIMITING_SWITCH;
import com.me.ems.framework.common.api.utils.APIException;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class BwThrottlingService {

	/**
	 * True while a save of the complete detail is in progress.
	 */
	public static final AtomicBoolean IS_SAVE_COMPLETE_DETAIL_API_RUNNING = new AtomicBoolean(false);

	private static final String BEST_PRACTICE_LINK = "/help/admin/network-settings/bandwidth-best-practices.html";

	public static String getBestPracticeLink() {
		return BEST_PRACTICE_LINK;
	}

	/**
	 * Throws when bandwidth settings are disabled in the settings file or bandwidth limiting is
	 * switched off in the main XML.
	 */
	public static void checkBandwidthEnabled() throws APIException {
		EventLogger event = WintreInstances.AppServerInstance.getEventLogger();
		// Checked first, and works without a running app-server instance.
		if (!WintreData.ValidationValues.get(event).isBandwidthSettingsEnabled) {
			throw new APIException(ErrorCodes.DISABLED_MANUALLY_IN_DEFAULT_CONF, "Bandwidth settings are disabled in the settings file");
		}
		// The main-conf switch is consulted only when an app-server instance exists; without one,
		// only the settings-file check applies.
		if (WintreInstances.AppServerInstance.hasInstance()
				&& WintreInstances.AppServerInstance.getInstance().getConfiguration().getConstants().getBandwidthLimiting() == BW_LIMITING_SWITCH.OFF) {
			throw new APIException(ErrorCodes.DISABLED_MANUALLY_IN_MAIN_CONF, "Bandwidth limiting is switched off in the main configuration");
		}
	}

	public static CompleteDetail getCompleteDetail(boolean updateWarning, boolean updateStaticData) throws Exception {
		// Keeps the enabled check on.
		return getCompleteDetail(updateWarning, updateStaticData, true);
	}

	/**
	 * The stored configuration, or a disabled default when none is stored, with the bandwidth in
	 * force now.
	 *
	 * @param updateWarning    writes or clears the low-bandwidth warning in the settings file
	 * @param updateStaticData takes fresh agent and DS counts and limits into StaticData
	 * @param checkEnabled     refuses with an APIException when bandwidth settings are disabled
	 */
	public static CompleteDetail getCompleteDetail(boolean updateWarning, boolean updateStaticData, boolean checkEnabled) throws Exception {
		EventLogger event = WintreInstances.AppServerInstance.getEventLogger();
		if (checkEnabled) {
			checkBandwidthEnabled();
		}
		// Read once; the same values feed both the bandwidth calculation and the warning.
		BwValidationValues validationValues = WintreData.ValidationValues.get(event);
		CompleteDetail detail = new CompleteDetail();
		// A stored configuration wins. orElseGet builds the default only when none is stored.
		detail.bandwidthConfiguration = WintreData.Configuration.get().orElseGet(BwThrottlingService::defaultConfiguration);
		// Uses the profiles of whichever configuration was loaded. For the default, that set is
		// empty.
		detail.currentBandwidth = CurrentBandwidthCalculator.calculate(validationValues, detail.bandwidthConfiguration,
				detail.bandwidthConfiguration.userProfiles);
		if (updateWarning) {
			// Runs after currentBandwidth is set, because the warning reads it.
			updateWarning(event, validationValues, detail);
		}
		if (updateStaticData) {
			// Runs last and does not change the returned detail.
			updateStaticData();
		}
		return detail;
	}

	/**
	 * Control is off, the type is manual for all days, and the ordered profile set is empty, so
	 * updateWarning skips its slot scan for the default.
	 */
	private static BwConfiguration defaultConfiguration() {
		BwConfiguration configuration = new BwConfiguration();
		configuration.configurationId = -1;
		configuration.isBandwidthControlEnabled = false;
		configuration.configurationType = ConfigurationType.MANUAL;
		configuration.allocationType = AllocationType.ALL_DAYS;
		configuration.userProfiles = new LinkedHashSet<>();
		return configuration;
	}

	/**
	 * CURRENT when the bandwidth now is below the minimum, ANY_DAY when a slot of another time is,
	 * otherwise the warning is cleared.
	 */
	private static void updateWarning(EventLogger event, BwValidationValues validationValues, CompleteDetail detail) {
		BwConfiguration configuration = detail.bandwidthConfiguration;
		CurrentBandwidth current = detail.currentBandwidth;
		// CURRENT takes precedence over ANY_DAY. A null current bandwidth skips this check.
		if (current.bandwidth != null && !current.isSufficient) {
			WintreData.ValidationValues.updateWarnMinimumBandwidth(event, current.bandwidth, MinBandwidthWarningType.CURRENT);
			return;
		}
		if (configuration.isBandwidthControlEnabled && configuration.allocationType == AllocationType.SPECIFIC_DAYS) {
			// Each slot's bandwidth is a percent of outgoingBandwidth, with integer division: an
			// outgoing 1000 with a 15 percent slot gives 150. With no slots the minimum is
			// MAX_VALUE, which never triggers a warning.
			int lowest = configuration.userProfiles.stream()
					.flatMap(p -> p.timeSlots.stream())
					.mapToInt(slot -> configuration.outgoingBandwidth * slot.bandwidth / 100)
					.min().orElse(Integer.MAX_VALUE);
			// Strictly below: a slot equal to the minimum raises no warning.
			if (lowest < validationValues.minimumBandwidth) {
				WintreData.ValidationValues.updateWarnMinimumBandwidth(event, lowest, MinBandwidthWarningType.ANY_DAY);
				return;
			}
		}
		// Reached when nothing is low, including when control is disabled or the allocation is not
		// per specific days.
		WintreData.ValidationValues.clearWarnMinimumBandwidth(event);
	}

	/**
	 * Counts from the host; limits from the fault-bridge overrides, else "don't limit".
	 */
	private static void updateStaticData() {
		FaultBridge faultBridge = FaultBridgeFetcher.get();
		// When DS limiting is disabled, DS bandwidth and DS connection overrides are ignored and
		// become dont-limit. The direct-agent connection override still applies.
		boolean dsLimitingDisabled = faultBridge.disableDSLimiting.orElse(false);
		// Copied into a set so that a repeated id counts once. dsCount is the size of this set,
		// and the same set is stored as dsList.
		Set<String> dsList = new HashSet<>(AgentCountProvider.getDSResourceIds());
		CountAndBandwidth counts = new CountAndBandwidth(AgentCountProvider.getDirectAgentCount(), dsList.size(), AgentCountProvider.getDSAgentCount())
				.bandwidth(dsLimitingDisabled ? DontLimitable.dontLimit() : faultBridge.forceDSBandwidth.orElse(DontLimitable.dontLimit()));
		// An absent override means dont-limit.
		CountAndConnection direct = new CountAndConnection(counts.directAgentCount, faultBridge.forceDirectAgentConnCount.orElse(DontLimitable.dontLimit()));
		CountAndConnection ds = new CountAndConnection(counts.dsCount,
				dsLimitingDisabled ? DontLimitable.dontLimit() : faultBridge.forceDSConnCount.orElse(DontLimitable.dontLimit()));

		// All seven StaticData fields are replaced on each call. isDSorAgentChanged later compares
		// against the three counts.
		WintreData.StaticData.directAgentCount = direct.count;
		WintreData.StaticData.dsCount = ds.count;
		WintreData.StaticData.dsAgentCount = counts.dsAgentCount;
		WintreData.StaticData.directAgentConnCount = direct.connection;
		WintreData.StaticData.dsConnCount = ds.connection;
		WintreData.StaticData.dsBandwidth = counts.bandwidth;
		WintreData.StaticData.dsList = dsList;
	}

	/**
	 * True when a fresh count differs from the one taken into StaticData by more than the
	 * threshold.
	 */
	public static boolean isDSorAgentChanged(EventLogger event, int threshold) {
		// Counts are taken fresh from the host and are not stored here.
		int directAgentCount = AgentCountProvider.getDirectAgentCount();
		int dsCount = AgentCountProvider.getDSResourceIds().size();
		int dsAgentCount = AgentCountProvider.getDSAgentCount();
		// Any one count moving by more than the threshold is enough. With a threshold of 10 and a
		// stored direct count of 100, a count of 111 flags a change but 110 does not.
		boolean changed = Math.abs(directAgentCount - WintreData.StaticData.directAgentCount) > threshold
				|| Math.abs(dsCount - WintreData.StaticData.dsCount) > threshold
				|| Math.abs(dsAgentCount - WintreData.StaticData.dsAgentCount) > threshold;
		// Logged whether or not a change was found.
		event.modified.DS_OR_AGENT_COUNT_CHECKED(directAgentCount, dsCount, dsAgentCount, threshold, changed);
		return changed;
	}
}
