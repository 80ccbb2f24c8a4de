package com.qualcomm.qti.qesdkIntf;

import android.content.Context;
import android.os.Bundle;

import com.qualcomm.qti.qesdk.Qesdk;
import com.qualcomm.qti.qesdk.QesdkFunctionInfo;

import org.json.JSONObject;

/**
 * Client side of the QESDK service: one session with the HAL, through which the subsystem
 * managers perform their tasks. Results come back as bundles holding "status" and the outputs.
 */
public interface IQesdk {
    static IQesdk createInstance(Context context) {
        return Qesdk.getInstance(context);
    }

    /**
     * Opens a session; returns the session id (>= 0) or a negative error code.
     */
    int init(IQesdkEventCallBack callback);

    int init(String name, int opcode, int ssId, IQesdkEventCallBack callback);

    int deinit();

    int deinit(int opcode, int ssId);

    /**
     * -1 while no session is open.
     */
    int getSessionId();

    Bundle PerformTask(int sessionId, IQesdkFunctionType functionType, Bundle args);

    Bundle PerformTaskAsync(int sessionId, IQesdkFunctionType functionType, Bundle args, IQesdkCallBack callback);

    Bundle PerformSingleTask(int sessionId, QesdkFunctionInfo functionInfo, Bundle args);

    Bundle PerformSingleTaskAsync(int sessionId, QesdkFunctionInfo functionInfo, Bundle args, IQesdkCallBack callback);

    JSONObject getStruct(IQesdkFunctionType functionType, String structName);

    String getVectorType(IQesdkFunctionType functionType, String vectorName);

    String getSupportedApis();
}
