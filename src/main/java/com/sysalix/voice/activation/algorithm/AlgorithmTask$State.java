package com.sysalix.voice.activation.algorithm;

/**
 * IDLE becomes RECOGNITION_PAUSED after init and RECOGNIZING after start.
 */
enum AlgorithmTask$State {
    IDLE,
    RECOGNIZING,
    RECOGNITION_PAUSED;

    public static AlgorithmTask$State[] allStates() {
        return new AlgorithmTask$State[]{IDLE, RECOGNIZING, RECOGNITION_PAUSED};
    }
}
