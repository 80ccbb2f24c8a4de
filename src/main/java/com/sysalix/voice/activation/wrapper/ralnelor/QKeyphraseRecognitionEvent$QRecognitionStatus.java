/*
 * Converts a raw recognition status integer into an enum constant by scanning values() in
 * declaration order; for example 1 gives ABORT, while 7, or any value matching no constant, gives
 * UNKNOWN.
 */
package com.sysalix.voice.activation.wrapper.ralnelor;

public enum QKeyphraseRecognitionEvent$QRecognitionStatus {

    UNKNOWN(Integer.MIN_VALUE),
    SUCCESS(0),
    ABORT(1),
    FAILURE(2);


    private final int mValue;

    QKeyphraseRecognitionEvent$QRecognitionStatus (int value) {
        mValue = value;
    }

    public static QKeyphraseRecognitionEvent$QRecognitionStatus fromValue(int value) {
        QKeyphraseRecognitionEvent$QRecognitionStatus status = UNKNOWN;
        for (QKeyphraseRecognitionEvent$QRecognitionStatus nextStatus : values()) {
            if (nextStatus.mValue == value) {
                status = nextStatus;
                break;
            }
        }
        return status;
    }
}
