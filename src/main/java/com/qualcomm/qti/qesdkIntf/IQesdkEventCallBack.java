package com.qualcomm.qti.qesdkIntf;

/**
 * Receives framework events (an opcode and the subsystem ids it concerns), such as the HAL dying.
 */
public interface IQesdkEventCallBack {
    void onEvent(int event, int[] values);
}
