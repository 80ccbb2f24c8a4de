package com.qualcomm.qti.qesdkIntf;

import android.os.Bundle;

/**
 * Receives the values of an asynchronous call: a bundle with "status" and the outputs under "0",
 * "1", ...
 */
public interface IQesdkCallBack {
    void onValues(IQesdkFunctionType functionType, Bundle values);
}
