/*
 * Turns platform SoundTrigger status codes into enum constants that carry a printable reason; any
 * code matching no constant falls back to ERROR, and isOk treats only OK as success.
 */
package com.sysalix.voice.activation.wrapper.ralnelor;

import android.hardware.soundtrigger.SoundTrigger;

public enum QResponseStatus {

    OK(0, "OK"),
    ERROR(Integer.MIN_VALUE, "ERROR"),
    PERMISSION_DENIED(SoundTrigger.STATUS_PERMISSION_DENIED, "PERMISSION_DENIED"),
    NO_INIT(SoundTrigger.STATUS_NO_INIT, "NO_INIT"),
    BAD_VALUE(SoundTrigger.STATUS_BAD_VALUE, "BAD_VALUE"),
    DEAD_OBJECT(SoundTrigger.STATUS_DEAD_OBJECT, "DEAD_OBJECT"),
    INVALID_OPERATION(SoundTrigger.STATUS_INVALID_OPERATION, "INVALID_OPERATION");

    private final int mValue;
    private final String mReason;

    QResponseStatus(int value, String reason) {
        mValue = value;
        // The reason joins name and code, so OK reads "OK(0)"; an unmatched code mapped to ERROR
        // still shows Integer.MIN_VALUE in its reason, not the raw code.
        mReason = reason + "(" + value + ")";
    }

    public static QResponseStatus fromValue(int value) {
        QResponseStatus status = ERROR;
        for (QResponseStatus nextStatus : values()) {
            if (nextStatus.mValue == value) {
                status = nextStatus;
                break;
            }
        }
        return status;
    }

    public boolean isOk() {
        return this == OK;
    }

    public String getReason() {
        return mReason;
    }
}
