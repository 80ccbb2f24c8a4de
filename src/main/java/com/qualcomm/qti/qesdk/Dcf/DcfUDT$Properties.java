package com.qualcomm.qti.qesdk.Dcf;

import java.util.ArrayList;

/**
 * Two raw lists; the constructor stores the given references without copying.
 */
public class DcfUDT$Properties {
    public ArrayList   propertyIds            ;
    public ArrayList   propertyValues         ;

    public DcfUDT$Properties()
    {
    }

    public DcfUDT$Properties(ArrayList   propertyIds            , ArrayList   propertyValues         )
    {
        this.propertyIds = propertyIds;
        this.propertyValues = propertyValues;
    }
}
