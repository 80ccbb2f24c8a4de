/*
 * Pairs each of seven result keys with a descriptor string; getAllKeys hands out a fresh array of
 * every key.
 */
package com.sysalix.voice.activation.algorithm;

/**
 * Holds the keys under which the native algorithm writes its process results.
 */
public final class AlgorithmProcessResult {

    public enum AlgorithmResultKey
    {
        /**
         * UNKNOWN's descriptor is its own name; the others use lowercase strings.
         */
        UNKNOWN("UNKNOWN"), 
        DETECTED_FLAG("detected"), 
        USER_SCORE("uv_score"), 
        CONFIDENCE_SCORE("confidence_score"), 
        KEYWORD_START_INDEX("keyword_start_index"), 
        KEYWORD_END_INDEX("keyword_end_index"), 
        DETECTED_INDEX("detected_index");

        private final String mDescriptor;

        private AlgorithmResultKey(final String mDescriptor) {
            this.mDescriptor = mDescriptor;
        }

        /**
         * Builds a new array on each call, in declaration order, so a caller may change it without
         * affecting other callers.
         */
        public static AlgorithmResultKey[] getAllKeys() {
            return new AlgorithmResultKey[] { AlgorithmResultKey.UNKNOWN, AlgorithmResultKey.DETECTED_FLAG, AlgorithmResultKey.USER_SCORE, AlgorithmResultKey.CONFIDENCE_SCORE, AlgorithmResultKey.KEYWORD_START_INDEX, AlgorithmResultKey.KEYWORD_END_INDEX, AlgorithmResultKey.DETECTED_INDEX };
        }

        public String getDescriptor() {
            return this.mDescriptor;
        }
    }
}
