package com.sysalix.voice.activation.algorithm;

/**
 * The descriptors are the string keys of result values; renaming one changes which key is used.
 */
public enum AlgorithmProcessResult$AlgorithmResultKey
{
    UNKNOWN("UNKNOWN"), 
    DETECTED_FLAG("detected"), 
    USER_SCORE("uv_score"), 
    CONFIDENCE_SCORE("confidence_score"), 
    KEYWORD_START_INDEX("keyword_start_index"), 
    KEYWORD_END_INDEX("keyword_end_index"), 
    DETECTED_INDEX("detected_index");
    
    private final String mDescriptor;
    
    private AlgorithmProcessResult$AlgorithmResultKey(final String mDescriptor) {
        this.mDescriptor = mDescriptor;
    }
    
    /**
     * Lists every constant in declaration order; keep it in step when adding one.
     */
    public static AlgorithmProcessResult$AlgorithmResultKey[] getAllKeys() {
        return new AlgorithmProcessResult$AlgorithmResultKey[] { AlgorithmProcessResult$AlgorithmResultKey.UNKNOWN, AlgorithmProcessResult$AlgorithmResultKey.DETECTED_FLAG, AlgorithmProcessResult$AlgorithmResultKey.USER_SCORE, AlgorithmProcessResult$AlgorithmResultKey.CONFIDENCE_SCORE, AlgorithmProcessResult$AlgorithmResultKey.KEYWORD_START_INDEX, AlgorithmProcessResult$AlgorithmResultKey.KEYWORD_END_INDEX, AlgorithmProcessResult$AlgorithmResultKey.DETECTED_INDEX };
    }
    
    public String getDescriptor() {
        return this.mDescriptor;
    }
}
