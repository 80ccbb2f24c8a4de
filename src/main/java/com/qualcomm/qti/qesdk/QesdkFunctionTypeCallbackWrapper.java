package com.qualcomm.qti.qesdk;

import com.qualcomm.qti.qesdkIntf.IQesdkCallBack;
import com.qualcomm.qti.qesdkIntf.IQesdkFunctionType;

/**
 * One pending task: the function called, the ack its caller waits on and, for asynchronous calls,
 * the callback that later values go to.
 */
final class QesdkFunctionTypeCallbackWrapper {
    private final IQesdkFunctionType functionType;
    private final QesdkTaskAck taskAck;
    private final IQesdkCallBack callback;

    QesdkFunctionTypeCallbackWrapper(IQesdkFunctionType functionType, QesdkTaskAck taskAck, IQesdkCallBack callback) {
        this.functionType = functionType;
        this.taskAck = taskAck;
        this.callback = callback;
    }

    IQesdkFunctionType getFunctionType() {
        return functionType;
    }

    QesdkTaskAck getTaskAck() {
        return taskAck;
    }

    IQesdkCallBack getCallback() {
        return callback;
    }
}
