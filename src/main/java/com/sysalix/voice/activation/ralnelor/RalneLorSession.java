package com.sysalix.voice.activation.ralnelor;

/**
 * A sound-trigger session.
 */
public final class RalneLorSession {

    private RalneLorSession() {
    }

    /**
     * State of current RalneLor session.
     */
    public enum State {
        // state of idle
        IDLE,
        // state of starting recognition
        RECOGNIZING,
        // state of recognition paused
        RECOGNITION_PAUSED;

        /**
         * Returns a new array each call, in declaration order.
         */
        public static State[] getAll() {
            return new State[] {IDLE, RECOGNIZING, RECOGNITION_PAUSED};
        }
    }
}
