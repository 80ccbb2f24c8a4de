/*
 * Maps native integer return codes to named statuses, where 0 is success and -1 to -12 are
 * failures. Each status carries a readable reason with its code, so -7 yields "no memory(-7)".
 */
package com.sysalix.voice.activation.algorithm;

public enum AlgorithmResponseStatus {
    ALGORITHM_SUCCESS(0, "success"), ALGORITHM_FAILURE(-1, "failure"), ALGORITHM_BAD_PARAM(-2, "bad param"), ALGORITHM_NO_LIB(-3, "no library"), ALGORITHM_NO_FUNCTION(-4, "no function"), ALGORITHM_INVAL_CALL(-5, "invalidate call"), ALGORITHM_NOT_INIT(-6, "not init"), ALGORITHM_NO_MEM(-7, "no memory"), ALGORITHM_WRONG_FRAME(-8, "wrong frame"), ALGORITHM_WRONG_STATUS(-9, "wrong status"), ALGORITHM_NO_MODEL(-10, "lack of model"), ALGORITHM_NO_SESSION(-11, "no 1st stage session"), ALGORITHM_LOW_LAYER_FAILURE(-12, "sound trigger error");

    private final String mReason;
    private final int mValue;

    private AlgorithmResponseStatus(int i, String str) {
        this.mValue = i;
        this.mReason = str + "(" + i + ")";
    }

    /**
     * Returns a new array on each call, with the same 13 constants in the same order as values().
     */
    public static AlgorithmResponseStatus[] getAllStatuses() {
        return new AlgorithmResponseStatus[]{ALGORITHM_SUCCESS, ALGORITHM_FAILURE, ALGORITHM_BAD_PARAM, ALGORITHM_NO_LIB, ALGORITHM_NO_FUNCTION, ALGORITHM_INVAL_CALL, ALGORITHM_NOT_INIT, ALGORITHM_NO_MEM, ALGORITHM_WRONG_FRAME, ALGORITHM_WRONG_STATUS, ALGORITHM_NO_MODEL, ALGORITHM_NO_SESSION, ALGORITHM_LOW_LAYER_FAILURE};
    }

    // Unknown codes map to ALGORITHM_FAILURE
    public static AlgorithmResponseStatus fromValue(int i) {
        // This is a linear scan over the constants. Any code outside 0 to -12, such as 5, becomes
        // ALGORITHM_FAILURE, whose reason "failure(-1)" no longer shows the code that was
        // received.
        for (AlgorithmResponseStatus algorithmResponseStatus : values()) {
            if (algorithmResponseStatus.mValue == i) {
                return algorithmResponseStatus;
            }
        }
        return ALGORITHM_FAILURE;
    }

    /**
     * Only code 0 counts as success. Algorithm relies on this to set and clear its init flag.
     */
    public boolean isSuccess() {
        return this == ALGORITHM_SUCCESS;
    }

    public String getReason() {
        return this.mReason;
    }
}
