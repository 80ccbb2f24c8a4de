package com.qualcomm.qti.qesdk.Dcf;

/**
 * Plain holder. The no-argument constructor leaves both enums null and includeTxPower 0.
 */
public class DcfUDT$AdvertisingParameters {
    public DcfEnums$AdvertisingInterval interval            ;
    public DcfEnums$TxPowerLevel txPowerLevel            ;
    public int includeTxPower       ;

    public DcfUDT$AdvertisingParameters()
    {
    }

    public DcfUDT$AdvertisingParameters(DcfEnums$AdvertisingInterval interval            , DcfEnums$TxPowerLevel txPowerLevel            , int includeTxPower       )
    {
        this.interval = interval;
        this.txPowerLevel = txPowerLevel;
        this.includeTxPower = includeTxPower;
    }
}
