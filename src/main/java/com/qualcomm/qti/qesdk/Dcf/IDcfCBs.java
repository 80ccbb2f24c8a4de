/*
 * Declares the single-method callbacks through which the Dcf module reports results: trigger
 * status changes, ready scan data with its properties, platform status, BLE scan and advertise
 * status, and client registration. Every callback except registration identifies its report by a
 * session id, and each can be written as a lambda.
 */
package com.qualcomm.qti.qesdk.Dcf;

public interface IDcfCBs {
    public static interface ITriggerStatusCallback
    {
        public void onValues(long sessionId, int triggerId, com.qualcomm.qti.qesdk.Dcf.DcfEnums.TriggerRequestType requestType, com.qualcomm.qti.qesdk.Dcf.DcfEnums.TriggerStatus status);
    }
    public static interface IDataReadyCallback
    {
        /**
         * triggerId is a raw ArrayList, so its element type is not checked at compile time.
         */
        public void onValues(long sessionId, java.util.ArrayList triggerId, com.qualcomm.qti.qesdk.Dcf.DcfUDT.BleScanData data, com.qualcomm.qti.qesdk.Dcf.DcfUDT.Properties properties);
    }
    public static interface IPlatformStatusCallback
    {
        public void onValues(long sessionId, com.qualcomm.qti.qesdk.Dcf.DcfEnums.PlatformStatus platformStatus);
    }
    public static interface IBleScanStatusCallback
    {
        public void onValues(long sessionId, long status, com.qualcomm.qti.qesdk.Dcf.DcfEnums.BleScanStatus bleScanStatus);
    }
    public static interface IClientRegistrationCallback
    {
        public void onValues(long clientId, com.qualcomm.qti.qesdk.Dcf.DcfEnums.ClientRegistrationStatus status, long contextId);
    }
    public static interface IBleAdvertiseStatusCallback
    {
        public void onValues(long sessionId, long status, com.qualcomm.qti.qesdk.Dcf.DcfEnums.BleAdvertiseStatus advertiseStatus);
    }

}
