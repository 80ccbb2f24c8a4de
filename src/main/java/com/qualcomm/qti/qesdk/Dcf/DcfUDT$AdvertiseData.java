package com.qualcomm.qti.qesdk.Dcf;

import java.util.ArrayList;

/**
 * Plain holder with public fields. The lists are raw ArrayList, so their element types are
 * unchecked.
 */
public class DcfUDT$AdvertiseData {
    public ArrayList      serviceData            ;
    public ArrayList      serviceDataUuids       ;
    public ArrayList      manufacturerIds        ;
    public ArrayList      manufacturerData       ;
    public ArrayList      serviceUuids           ;
    public byte[]      rawAdvertiseData       ;
    public int includeLocalName       ;

    public DcfUDT$AdvertiseData()
    {
    }

    /**
     * The constructor stores the given references without copying, so later changes made by the
     * caller show through.
     */
    public DcfUDT$AdvertiseData(ArrayList      serviceData            , ArrayList      serviceDataUuids       , ArrayList      manufacturerIds        , ArrayList      manufacturerData       , ArrayList      serviceUuids           , byte[]      rawAdvertiseData       , int includeLocalName       )
    {
        this.serviceData = serviceData;
        this.serviceDataUuids = serviceDataUuids;
        this.manufacturerIds = manufacturerIds;
        this.manufacturerData = manufacturerData;
        this.serviceUuids = serviceUuids;
        this.rawAdvertiseData = rawAdvertiseData;
        this.includeLocalName = includeLocalName;
    }
}
