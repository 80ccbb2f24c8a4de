package com.qualcomm.qti.qesdk.Dcf;

import java.util.ArrayList;

/**
 * Plain holder of raw ArrayList fields, so their element types are unchecked.
 */
public class DcfUDT$DataFilters {
    public ArrayList      serviceDataUuids       ;
    public ArrayList      serviceData            ;
    public ArrayList      serviceDataMasks       ;
    public ArrayList      manufacturerIds        ;
    public ArrayList      manufacturerData       ;
    public ArrayList      manufacturerDataMasks  ;

    public DcfUDT$DataFilters()
    {
    }

    /**
     * References are stored as given, without copying. The no-argument constructor leaves all six
     * lists null.
     */
    public DcfUDT$DataFilters(ArrayList      serviceDataUuids       , ArrayList      serviceData            , ArrayList      serviceDataMasks       , ArrayList      manufacturerIds        , ArrayList      manufacturerData       , ArrayList      manufacturerDataMasks  )
    {
        this.serviceDataUuids = serviceDataUuids;
        this.serviceData = serviceData;
        this.serviceDataMasks = serviceDataMasks;
        this.manufacturerIds = manufacturerIds;
        this.manufacturerData = manufacturerData;
        this.manufacturerDataMasks = manufacturerDataMasks;
    }
}
