/*
 * Defines plain records for advertising, scan, filter and property data, grouped under one holder
 * class. Every record exposes public mutable fields. Its empty constructor leaves references null
 * and numbers zero. Its full constructor stores each argument exactly as given, with no copy and
 * no check. List fields are raw ArrayList, so the compiler does not check element types.
 */
package com.qualcomm.qti.qesdk.Dcf;

import java.util.ArrayList;

public final class DcfUDT
{
    /**
     * Advertising payload made from separate service and manufacturer lists plus raw bytes.
     * Nothing here checks that related lists have matching lengths, and includeLocalName is an int
     * with no range enforced.
     */
    public static class AdvertiseData {
        public ArrayList      serviceData            ;
        public ArrayList      serviceDataUuids       ;
        public ArrayList      manufacturerIds        ;
        public ArrayList      manufacturerData       ;
        public ArrayList      serviceUuids           ;
        public byte[]      rawAdvertiseData       ;
        public int includeLocalName       ;

        public AdvertiseData()
        {
        }

        /**
         * Parameter order differs from the BleScanData constructor: here serviceData comes before
         * serviceDataUuids. Both constructors take several ArrayLists of the same type, so swapped
         * arguments still compile without error.
         */
        public AdvertiseData(ArrayList      serviceData            , ArrayList      serviceDataUuids       , ArrayList      manufacturerIds        , ArrayList      manufacturerData       , ArrayList      serviceUuids           , byte[]      rawAdvertiseData       , int includeLocalName       )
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

    /**
     * Pairs an AdvertisingInterval with a TxPowerLevel. includeTxPower is a plain int that is not
     * checked here.
     */
    public static class AdvertisingParameters {
        public DcfEnums.AdvertisingInterval interval            ;
        public DcfEnums.TxPowerLevel txPowerLevel            ;
        public int includeTxPower       ;

        public AdvertisingParameters()
        {
        }

        public AdvertisingParameters(DcfEnums.AdvertisingInterval interval            , DcfEnums.TxPowerLevel txPowerLevel            , int includeTxPower       )
        {
            this.interval = interval;
            this.txPowerLevel = txPowerLevel;
            this.includeTxPower = includeTxPower;
        }
    }

    /**
     * Scan record with raw bytes, the same service and manufacturer lists as AdvertiseData, and a
     * device name. The constructor keeps the caller's array and list references, so later changes
     * made through those references show up here.
     */
    public static class BleScanData {
        public byte[]      rawData                ;
        public ArrayList      serviceDataUuids       ;
        public ArrayList      serviceData            ;
        public ArrayList      manufacturerIds        ;
        public ArrayList      manufacturerData       ;
        public String           deviceName             ;
        public ArrayList      serviceUuids           ;

        public BleScanData()
        {
        }

        public BleScanData(byte[]      rawData                , ArrayList      serviceDataUuids       , ArrayList      serviceData            , ArrayList      manufacturerIds        , ArrayList      manufacturerData       , String           deviceName             , ArrayList      serviceUuids           )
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

    /**
     * Service data and manufacturer data each come with a mask list. ScanFilters repeats these six
     * fields in the same order and adds device-name and service UUID lists.
     */
    public static class DataFilters {
        public ArrayList      serviceDataUuids       ;
        public ArrayList      serviceData            ;
        public ArrayList      serviceDataMasks       ;
        public ArrayList      manufacturerIds        ;
        public ArrayList      manufacturerData       ;
        public ArrayList      manufacturerDataMasks  ;

        public DataFilters()
        {
        }

        public DataFilters(ArrayList      serviceDataUuids       , ArrayList      serviceData            , ArrayList      serviceDataMasks       , ArrayList      manufacturerIds        , ArrayList      manufacturerData       , ArrayList      manufacturerDataMasks  )
        {
            this.serviceDataUuids = serviceDataUuids;
            this.serviceData = serviceData;
            this.serviceDataMasks = serviceDataMasks;
            this.manufacturerIds = manufacturerIds;
            this.manufacturerData = manufacturerData;
            this.manufacturerDataMasks = manufacturerDataMasks;
        }
    }

    /**
     * Keeps ids and values in two separate lists, and nothing links their sizes. Code that pairs
     * them by index has to check both lengths.
     */
    public static class Properties {
        public ArrayList   propertyIds            ;
        public ArrayList   propertyValues         ;

        public Properties()
        {
        }

        public Properties(ArrayList   propertyIds            , ArrayList   propertyValues         )
        {
            this.propertyIds = propertyIds;
            this.propertyValues = propertyValues;
        }
    }

    /**
     * Same shape as Properties plus a third list, acceptIf. The three lists are independent and
     * unchecked.
     */
    public static class PropertyFilters {
        public ArrayList    propertyIds         ;
        public ArrayList    propertyValues      ;
        public ArrayList    acceptIf            ;

        public PropertyFilters()
        {
        }

        public PropertyFilters(ArrayList    propertyIds         , ArrayList    propertyValues      , ArrayList    acceptIf            )
        {
            this.propertyIds = propertyIds;
            this.propertyValues = propertyValues;
            this.acceptIf = acceptIf;
        }
    }

    public static class ScanFilters {
        public ArrayList      serviceDataUuids       ;
        public ArrayList      serviceData            ;
        public ArrayList      serviceDataMasks       ;
        public ArrayList      manufacturerIds        ;
        public ArrayList      manufacturerData       ;
        public ArrayList      manufacturerDataMasks  ;
        public ArrayList      deviceNames            ;
        public ArrayList      serviceUuids           ;
        public ArrayList      serviceUuidMasks       ;

        public ScanFilters()
        {
        }

        /**
         * Takes its nine lists in field order. The first six match the DataFilters constructor
         * argument for argument.
         */
        public ScanFilters(ArrayList      serviceDataUuids       , ArrayList      serviceData            , ArrayList      serviceDataMasks       , ArrayList      manufacturerIds        , ArrayList      manufacturerData       , ArrayList      manufacturerDataMasks  , ArrayList      deviceNames            , ArrayList      serviceUuids           , ArrayList      serviceUuidMasks      )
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

    /**
     * maxLatency is a long and highRssiThreshold an int, and neither is range-checked. The empty
     * constructor leaves mode null rather than setting a default ScanMode.
     */
    public static class ScanSettings {
        public DcfEnums.ScanMode mode                    ;
        public long        maxLatency              ;
        public int                 highRssiThreshold       ;

        public ScanSettings()
        {
        }

        public ScanSettings(DcfEnums.ScanMode mode                    , long        maxLatency              , int                 highRssiThreshold      )
        {
            this.mode = mode;
            this.maxLatency = maxLatency;
            this.highRssiThreshold = highRssiThreshold;
        }
    }
}
