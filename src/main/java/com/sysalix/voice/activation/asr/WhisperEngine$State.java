package com.sysalix.voice.activation.asr;

public enum WhisperEngine$State {
    IDLE,
    INIT,
    START;

    /**
     * Builds a new array on each call, in declaration order.
     */
    public static WhisperEngine$State[] allStates() {
        return new WhisperEngine$State[]{IDLE, INIT, START};
    }
}
