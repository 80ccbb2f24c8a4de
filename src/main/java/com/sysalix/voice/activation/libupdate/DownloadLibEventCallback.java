/*
 * Logs an error for every qesdk event it receives, whatever the event code or values, on behalf of
 * a DownloadLibAction; the action it holds is never used.
 */
package com.sysalix.voice.activation.libupdate;

import log.QvaLog;

import com.qualcomm.qti.qesdkIntf.IQesdkEventCallBack;

public class DownloadLibEventCallback implements IQesdkEventCallBack {
    public final DownloadLibAction action;

    public DownloadLibEventCallback(DownloadLibAction action) {
        this.action = action;
    }

    @Override // com.qualcomm.qti.qesdkIntf.IQesdkEventCallBack
    public void onEvent(int event, int[] values) {
        QvaLog.logError("download action receive qesdk event");
    }
}
