/*
 * Holds one bandwidth limit as a state plus, for the percent case, a percentage and a connection
 * zone, and renders it as an nginx limit_rate directive. getValue turns the state into rate text
 * against a given overall bandwidth, toLocationString wraps that text in the directive, and
 * toString gives a readable label.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration;

import com.me.devicemanagement.framework.utility.datatype.Fraction;
import com.me.devicemanagement.framework.utility.datatype.Percentage_0_100;
import com.me.devicemanagement.framework.utility.number.Positive;
import com.me.devicemanagement.framework.utility.string.StringBuilderX;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.components.confmodifier.NgxString;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.configuration.group.type.BWState;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.datatype.Bandwidth;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.datatype.Zone;

import java.util.Objects;

public class BandwidthZone {

	public final BWState state;
	public final Percentage_0_100 percent;
	public final Zone<Positive<Integer>> connectionZone;

	/**
	 * Only state is checked for null. percent and connectionZone are read only in the PERCENT
	 * branches, and dont_limit passes null for both.
	 */
	public BandwidthZone(BWState state, Percentage_0_100 percent, Zone<Positive<Integer>> connectionZone) {
		this.state = Objects.requireNonNull(state);
		this.percent = percent;
		this.connectionZone = connectionZone;
	}

	public static BandwidthZone dont_limit() {
		return new BandwidthZone(BWState.DONT_LIMIT, null, null);
	}

	public NgxString getValue(Bandwidth overallBandwidth) {
		switch (state) {
		case PERCENT:
			// Takes percent.get() percent of the overall bandwidth, then applies a Fraction of 100
			// over the connection zone's integer count to that result, and prints it.
			return new NgxString(
					overallBandwidth
							.getPercent(percent.get())
							.getPercent(new Fraction(100L, connectionZone.value.get().intValue()))
							.toString()); // No i18N
		case DONT_LIMIT:
			// nginx reads limit_rate 0 as no rate limit.
			return new NgxString("0"); // No i18N
		}
		// Any other state, ABSOLUTE included, falls out of the switch and also yields 0.
		return new NgxString("0"); // No i18N
	}

	public StringBuilderX toLocationString(Bandwidth overallBandwidth) {
		StringBuilderX sb = new StringBuilderX();
		sb.append("limit_rate " + getValue(overallBandwidth) + ";"); // No i18N
		return sb;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		switch (state) {
		case ABSOLUTE:
			return "Absolute"; // No i18N
		case PERCENT:
			// For example, 25 percent with zone name z gives "25%  |  Connection : z".
			return sb.append(percent.get())
					.append("%  |  Connection : ") // No i18N
					.append(connectionZone.zoneName)
					.toString();
		case DONT_LIMIT:
			return "Not-Limited"; // No i18N
		}
		return "Unknown"; // No i18N
	}
}
