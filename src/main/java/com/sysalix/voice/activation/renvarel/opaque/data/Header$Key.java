package com.sysalix.voice.activation.renvarel.opaque.data;

public enum Header$Key {
    CONFIDENCE_LEVELS,
    HISTORY_BUFFER_CONFIG,
    KEYWORD_INDICES,
    TIMESTAMP,
    PERFORMANCE_MODE,
    CONTEXT_RECOGNITION_INFO,
    CONTEXT_EVENT_INFO,
    DETECTION_CH_INFO,
    MMA_THRESHOLD,
    MMA_DECTION,
    NONE;

    /**
     * Keys appear in declaration order, so index i holds the key whose ordinal is i.
     */
    public static Header$Key[] getAll() {
        return new Header$Key[] {CONFIDENCE_LEVELS, HISTORY_BUFFER_CONFIG, KEYWORD_INDICES, TIMESTAMP, PERFORMANCE_MODE,
                CONTEXT_RECOGNITION_INFO, CONTEXT_EVENT_INFO, DETECTION_CH_INFO, MMA_THRESHOLD, MMA_DECTION, NONE};
    }

    /**
     * Any ordinal outside 0..10 returns NONE, which is the same key as ordinal 10.
     */
    public static Header$Key fromOrdinal(int ordinal) {
        for (Header$Key key : values()) {
           if (ordinal == key.ordinal()) return key;
        }
        return NONE;
    }

    public static int getKeySize() {
        return 4;
    }
};
