package com.sysalix.voice.activation.wrapper.ralnelor;

public enum QRalneLor$QServiceState {

    UNKNOWN(Integer.MIN_VALUE),
    ENABLED(0),
    DISABLED(1);

    private final int mValue;

    QRalneLor$QServiceState(int value) {
        mValue = value;
    }

    /**
     * Maps the raw service state. 0 is ENABLED, 1 is DISABLED, and any other value, such as 2,
     * gives UNKNOWN.
     */
    public static QRalneLor$QServiceState fromValue(int value) {
        QRalneLor$QServiceState state = UNKNOWN;
        for (QRalneLor$QServiceState nextState : values()) {
            if (nextState.mValue == value) {
                state = nextState;
                break;
            }
        }
        return state;
    }
}
