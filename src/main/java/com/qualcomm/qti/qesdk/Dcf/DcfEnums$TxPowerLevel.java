package com.qualcomm.qti.qesdk.Dcf;

/**
 * 0 is DEFAULT, and 1 to 4 run from ULTRALOW to HIGH as explicit values.
 */
public enum DcfEnums$TxPowerLevel {
    TXPOWERLEVEL_DEFAULT(0),
    TXPOWERLEVEL_ULTRALOW(1),
    TXPOWERLEVEL_LOW(2),
    TXPOWERLEVEL_MEDIUM(3),
    TXPOWERLEVEL_HIGH(4);
    
    private int val;
    
    private DcfEnums$TxPowerLevel(int val) {
        this.val = val;
    }
    
    public int getValue() {
        return this.val;
    }
}
