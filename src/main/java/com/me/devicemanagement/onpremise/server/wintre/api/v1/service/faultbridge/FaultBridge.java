/*
 * Holds optional override values from the fault bridge configuration, one field per supported key.
 * An empty Optional means the key was absent, so callers keep their normal behaviour for that key.
 * Every field is final, so an instance does not change after construction.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.faultbridge;

import com.me.devicemanagement.framework.utility.datatype.DontLimitable;
import com.me.devicemanagement.framework.utility.datatype.Percentage_0_100;
import com.me.devicemanagement.framework.utility.number.Positive;

import java.util.Optional;

public class FaultBridge {

    public final Optional<Boolean> disableDSLimiting;
    public final Optional<Boolean> noTraceForWintre;
    public final Optional<DontLimitable<Positive<Integer>>> forceDSConnCount;
    public final Optional<DontLimitable<Positive<Integer>>> forceDirectAgentConnCount;
    public final Optional<DontLimitable<Percentage_0_100>> forceDSBandwidth;
    public final Optional<Integer> mandatoryMin;
    public final Optional<Boolean> alwaysRestartAtMandatoryMin;
    public final Optional<Boolean> enableDebugLogs;

    /**
     * Arguments are positional and follow the order in which the fields are declared, which is
     * also the order in which FaultBridgeFetcher reads the keys. Swapping two Optional<Boolean>
     * arguments would still compile but would mix up the flags.
     */
    public FaultBridge(Optional<Boolean> disableDSLimiting, Optional<Boolean> noTraceForWintre, Optional<DontLimitable<Positive<Integer>>> forceDSConnCount, Optional<DontLimitable<Positive<Integer>>> forceDirectAgentConnCount, Optional<DontLimitable<Percentage_0_100>> forceDSBandwidth, Optional<Integer> mandatoryMin, Optional<Boolean> alwaysRestartAtMandatoryMin, Optional<Boolean> enableDebugLogs) {
        this.disableDSLimiting = disableDSLimiting;
        this.noTraceForWintre = noTraceForWintre;
        this.forceDSConnCount = forceDSConnCount;
        this.forceDirectAgentConnCount = forceDirectAgentConnCount;
        this.forceDSBandwidth = forceDSBandwidth;
        this.mandatoryMin = mandatoryMin;
        this.enableDebugLogs = enableDebugLogs;
        this.alwaysRestartAtMandatoryMin = alwaysRestartAtMandatoryMin;
    }

    /**
     * Means no overrides at all; it is used when the file is missing or cannot be read.
     */
    public FaultBridge() {
        this(Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
    }
}
