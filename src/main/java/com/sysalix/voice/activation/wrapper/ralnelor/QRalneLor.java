/*
 * Maps an integer service state to a QServiceState constant, falling back to UNKNOWN when no
 * constant carries that value.
 */
package com.sysalix.voice.activation.wrapper.ralnelor;

/**
 * Sound-trigger service types; QServiceState is the service availability it reports.
 */
public final class QRalneLor {

    private QRalneLor() {
    }

    public enum QServiceState {
        UNKNOWN(Integer.MIN_VALUE),
        ENABLED(0),
        DISABLED(1);

        private final int mValue;

        QServiceState(int value) {
            mValue = value;
        }

        /**
         * Linear search over values(), stopping at the first match: fromValue(1) gives DISABLED,
         * while fromValue(7) matches nothing and stays UNKNOWN.
         */
        public static QServiceState fromValue(int value) {
            QServiceState state = UNKNOWN;
            for (QServiceState nextState : values()) {
                if (nextState.mValue == value) {
                    state = nextState;
                    break;
                }
            }
            return state;
        }
    }
}
