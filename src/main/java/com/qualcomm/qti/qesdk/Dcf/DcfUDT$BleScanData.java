package com.qualcomm.qti.qesdk.Dcf;

import java.util.ArrayList;

/**
 * Plain holder with public fields; the no-argument constructor leaves every field null.
 */
public class DcfUDT$BleScanData {
    public byte[]      rawData                ;
    public ArrayList      serviceDataUuids       ;
    public ArrayList      serviceData            ;
    public ArrayList      manufacturerIds        ;
    public ArrayList      manufacturerData       ;
    public String           deviceName             ;
    public ArrayList      serviceUuids           ;

    public DcfUDT$BleScanData()
    {
    }

    /**
     * Parameter order differs from AdvertiseData: rawData comes first, and deviceName comes before
     * serviceUuids.
     */
    public DcfUDT$BleScanData(byte[]      rawData                , ArrayList      serviceDataUuids       , ArrayList      serviceData            , ArrayList      manufacturerIds        , ArrayList      manufacturerData       , String           deviceName             , ArrayList      serviceUuids           )
    {
        this.rawData = rawData;
        this.serviceDataUuids = serviceDataUuids;
        this.serviceData = serviceData;
        this.manufacturerIds = manufacturerIds;
        this.manufacturerData = manufacturerData;
        this.deviceName = deviceName;
        this.serviceUuids = serviceUuids;
    }
}
