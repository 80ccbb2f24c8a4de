package com.qualcomm.qti.qesdk.Dcf;

/**
 * The no-argument constructor leaves mode null, maxLatency 0 and highRssiThreshold 0.
 */
public class DcfUDT$ScanSettings {
    public DcfEnums$ScanMode mode                    ;
    public long        maxLatency              ;
    public int                 highRssiThreshold       ;

    public DcfUDT$ScanSettings()
    {
    }

    public DcfUDT$ScanSettings(DcfEnums$ScanMode mode                    , long        maxLatency              , int                 highRssiThreshold      )
    {
        this.mode = mode;
        this.maxLatency = maxLatency;
        this.highRssiThreshold = highRssiThreshold;
    }
}
