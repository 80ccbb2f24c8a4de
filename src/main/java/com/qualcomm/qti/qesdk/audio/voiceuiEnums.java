/*
 * Wraps voice UI status codes as an enum whose getValue returns the raw integer: 0 for success and
 * -1 for failure.
 */
package com.qualcomm.qti.qesdk.audio;

@SuppressWarnings("UnusedDeclaration")
public final class voiceuiEnums {
    public enum status {
        STATUS_SUCCESS(0),
        STATUS_FAILURE(-1),
        ;
        private int val;
        status(int i) {
            this.val = i;
        }
        public int getValue() {
            return val;
        }
    }
}
