package com.qualcomm.qti.qesdk.Dcf;

import java.util.ArrayList;

/**
 * Plain holder of nine raw ArrayList fields, whose element types are unchecked.
 */
public class DcfUDT$ScanFilters {
    public ArrayList      serviceDataUuids       ;
    public ArrayList      serviceData            ;
    public ArrayList      serviceDataMasks       ;
    public ArrayList      manufacturerIds        ;
    public ArrayList      manufacturerData       ;
    public ArrayList      manufacturerDataMasks  ;
    public ArrayList      deviceNames            ;
    public ArrayList      serviceUuids           ;
    public ArrayList      serviceUuidMasks       ;

    public DcfUDT$ScanFilters()
    {
    }

    /**
     * Arguments are stored by reference in declaration order. The no-argument constructor leaves
     * every list null.
     */
    public DcfUDT$ScanFilters(ArrayList      serviceDataUuids       , ArrayList      serviceData            , ArrayList      serviceDataMasks       , ArrayList      manufacturerIds        , ArrayList      manufacturerData       , ArrayList      manufacturerDataMasks  , ArrayList      deviceNames            , ArrayList      serviceUuids           , ArrayList      serviceUuidMasks      )
    {
        this.serviceDataUuids = serviceDataUuids;
        this.serviceData = serviceData;
        this.serviceDataMasks = serviceDataMasks;
        this.manufacturerIds = manufacturerIds;
        this.manufacturerData = manufacturerData;
        this.manufacturerDataMasks = manufacturerDataMasks;
        this.deviceNames = deviceNames;
        this.serviceUuids = serviceUuids;
        this.serviceUuidMasks = serviceUuidMasks;
    }
}
