package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.util.datatype;

import com.me.devicemanagement.framework.utility.datatype.Fraction;

/**
 * A data rate in kilobytes or megabytes per second, counted as nginx counts them (1k = 1024 bytes,
 * 1m = 1024k).
 */
public class Bandwidth {

    public enum UNIT {
        KBPS(1024L, "k"),
        MBPS(1024L * 1024L, "m");

        private final long bytes;
        private final String suffix;

        UNIT(long bytes, String suffix) {
            this.bytes = bytes;
            this.suffix = suffix;
        }
    }

    private final Fraction value;
    private final UNIT unit;

    public Bandwidth(Fraction value, UNIT unit) {
        this.value = value;
        this.unit = unit;
    }

    public Bandwidth convert(UNIT to) {
        return new Bandwidth(value.multiply(unit.bytes).divide(to.bytes), to);
    }

    /**
     * The given percent of this bandwidth, in the same unit: 50 of 512k gives 256k.
     */
    public Bandwidth getPercent(Fraction percent) {
        return new Bandwidth(value.multiply(percent).divide(100L), unit);
    }

    /**
     * nginx's rate syntax: "256k" when the value is whole in its unit, else whole bytes per second
     * rounded down ("1.5k" gives "1536").
     */
    @Override
    public String toString() {
        if (value.doubleValue() == value.longValue()) {
            return value.longValue() + unit.suffix;
        }
        return String.valueOf(value.multiply(unit.bytes).longValue());
    }
}
