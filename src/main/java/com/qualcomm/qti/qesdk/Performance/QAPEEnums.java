package com.qualcomm.qti.qesdk.Performance;

/**
 * Class with QAPE enums. These are the supplementary enums for the QAPE API
 *
 * <p> There is:
 * - enum for the QAPE thread hint types
 *
 * @see QAPEManager
 *
 **/
public final class QAPEEnums {
    /**
     * Each constant's value is its wire form. unpackthreadHintEnum maps ints back by matching
     * these values, so keep them distinct.
     */
    public enum threadHintEnum {
        LOW_LAT(0),
        HIGH_CPUUTIL(1),
        LOW_CPUUTIL(2),
        THREAD_PIPELINE(3);

        private int val;
        private threadHintEnum(int newVal) { val = newVal; }
        public int getValue() { return val; }
    }
}
