/*
 * Receives a session event as a single int code.
 */
package com.qualcomm.qti.qesdkIntf;

public interface IQesdkWrapperCallBack {
    void onSessionEvent(int event);
}
