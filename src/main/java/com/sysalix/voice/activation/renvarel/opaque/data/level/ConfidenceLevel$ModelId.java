package com.sysalix.voice.activation.renvarel.opaque.data.level;

/**
 * All model ID enums.
 */
public enum ConfidenceLevel$ModelId {
    SML_ID_NONE(0x0),
    SML_ID_SVA_F_STAGE(0x1),
    /**
     * The stage ids are single bits: 1, 2, 4, 8 and 16 (0x1<<4).
     */
    SML_ID_SVA_S_STAGE_PDK(0x1<<1),
    SML_ID_SVA_S_STAGE_USER(0x1<<2),
    SML_ID_SVA_S_STAGE_RNN(0x1<<3),
    SML_ID_SVA_S_STAGE_UBM(0x1<<4),
    SML_ID_SVA_END(0xF0),
    /**
     * Custom ids start at 0x100, above SML_ID_END (0xF0).
     */
    SML_ID_CUSTOM_START(0x100),
    SML_ID_CUSTOM_END(0x8000),
    ;

    private int mValue;

    ConfidenceLevel$ModelId(int value) {
        mValue = value;
    }

    public static ConfidenceLevel$ModelId[] getAll() {
        return new ConfidenceLevel$ModelId[] {SML_ID_NONE, SML_ID_SVA_F_STAGE, SML_ID_SVA_S_STAGE_PDK, SML_ID_SVA_S_STAGE_USER,
                SML_ID_SVA_S_STAGE_RNN, SML_ID_SVA_S_STAGE_UBM, SML_ID_SVA_END, SML_ID_CUSTOM_START, SML_ID_CUSTOM_END};
    }

    /**
     * Only exact matches are found. A combined mask such as 0x3, or any unknown value, returns
     * SML_ID_NONE.
     */
    public static ConfidenceLevel$ModelId fromValue(int value) {
        for (ConfidenceLevel$ModelId level : values()) {
           if (value == level.getValue()) return level;
        }
        return SML_ID_NONE;
    }

    public int getValue() { return mValue;}

};
