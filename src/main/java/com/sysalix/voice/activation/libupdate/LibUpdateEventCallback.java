/*
 * Turns every qesdk event, whatever its code or values, into a FAILURE result delivered to the
 * status callback of the LibUpdateAction it holds.
 */
package com.sysalix.voice.activation.libupdate;

import com.qualcomm.qti.qesdkIntf.IQesdkEventCallBack;

public class LibUpdateEventCallback implements IQesdkEventCallBack {
    public final LibUpdateAction action;

    public LibUpdateEventCallback(LibUpdateAction action) {
        this.action = action;
    }

    @Override // com.qualcomm.qti.qesdkIntf.IQesdkEventCallBack
    public void onEvent(int event, int[] values) {
        LibUpdateAction.getStatusCallback(this.action).onFailure(LibUpdateResult.FAILURE);
    }
}
