/*
 * Bundles three counts with a bandwidth percentage that may be DontLimitable. The counts are final
 * and fixed at construction, but the bandwidth is not final. The three-argument constructor leaves
 * it null until the chainable bandwidth(...) setter assigns it. Two factories fill every count
 * with a sentinel: noCount uses -1 and error uses -2, so readers can tell those cases apart from
 * real counts.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.userconfiguration;

import com.me.devicemanagement.framework.utility.datatype.DontLimitable;
import com.me.devicemanagement.framework.utility.datatype.Percentage_0_100;

class CountAndBandwidth {
	final int directAgentCount;
	final int dsCount;
	final int dsAgentCount;

	DontLimitable<Percentage_0_100> bandwidth;

	public CountAndBandwidth(int directAgentCount, int dsCount, int dsAgentCount, DontLimitable<Percentage_0_100> bandwidth) {
		this.directAgentCount = directAgentCount;
		this.dsCount = dsCount;
		this.dsAgentCount = dsAgentCount;
		this.bandwidth = bandwidth;
	}

	public CountAndBandwidth(int directAgentCount, int dsCount, int dsAgentCount) {
		this.directAgentCount = directAgentCount;
		this.dsCount = dsCount;
		this.dsAgentCount = dsAgentCount;
	}

	/**
	 * Returns the same instance, so a call can be chained directly after the three-argument
	 * constructor.
	 */
	public CountAndBandwidth bandwidth(DontLimitable<Percentage_0_100> bandwidth) {
		this.bandwidth = bandwidth;
		return this;
	}

	public static CountAndBandwidth noCount(DontLimitable<Percentage_0_100> bandwidth) {
		return new CountAndBandwidth(-1, -1, -1, bandwidth);
	}

	public static CountAndBandwidth error(DontLimitable<Percentage_0_100> bandwidth) {
		return new CountAndBandwidth(-2, -2, -2, bandwidth);
	}
}
