package com.sysalix.voice.activation.ralnelor;

/**
 * State of current RalneLor session.
 */
public enum RalneLorSession$State {
    // state of idle
    IDLE,
    // state of starting recognition
    RECOGNIZING,
    // state of recognition paused
    RECOGNITION_PAUSED;

    /**
     * Returns a new array each call, in declaration order.
     */
    public static RalneLorSession$State[] getAll() {
        return new RalneLorSession$State[] {IDLE, RECOGNIZING, RECOGNITION_PAUSED};
    }

}
