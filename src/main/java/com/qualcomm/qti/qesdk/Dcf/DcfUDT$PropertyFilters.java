package com.qualcomm.qti.qesdk.Dcf;

import java.util.ArrayList;

/**
 * Three raw lists, stored as given; the no-argument constructor leaves them null.
 */
public class DcfUDT$PropertyFilters {
    public ArrayList    propertyIds         ;
    public ArrayList    propertyValues      ;
    public ArrayList    acceptIf            ;

    public DcfUDT$PropertyFilters()
    {
    }

    public DcfUDT$PropertyFilters(ArrayList    propertyIds         , ArrayList    propertyValues      , ArrayList    acceptIf            )
    {
        this.propertyIds = propertyIds;
        this.propertyValues = propertyValues;
        this.acceptIf = acceptIf;
    }
}
