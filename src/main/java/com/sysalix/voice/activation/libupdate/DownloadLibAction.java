/*
 * Runs as a fork-join task that sends caller-supplied libraries to the QESDK voice UI manager and
 * reports the result once through ResultReporter. Each library comes as a bundle holding its name,
 * use cases and UUIDs, paired by index with a file descriptor for its data. compute initializes
 * QESDK and opens a session before updateLibraries runs, then closes both. updateLibraries sends
 * every library's info, then every library's data in 4096-byte chunks, and then calls
 * start_download.
 */
package com.sysalix.voice.activation.libupdate;

import log.QvaLog;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.qualcomm.qti.qesdk.QesdkStatusException;
import com.qualcomm.qti.qesdk.audio.voiceuiManager;
import com.qualcomm.qti.qesdkIntf.IQesdk;

import aidl.ResultCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RecursiveAction;

public class DownloadLibAction extends RecursiveAction {
    /**
     * This is the session handle from initSession, and every voice UI call in this task passes it.
     */
    private int mHandle;
    private IQesdk mQesdkManager;
    private voiceuiManager mVoiceUiManager;
    /**
     * These two lists are parallel, so info entry i describes the library whose data comes from
     * descriptor i. The constructor copies the caller's lists into them.
     */
    private final ArrayList mLibInfoList = new ArrayList();
    private final ArrayList mLibFileList = new ArrayList();
    private final Context mContext;
    private final ResultCallback mResultCallback;

    public DownloadLibAction(Context context, List list, List list2, ResultCallback resultCallback) {
        this.mContext = context;
        this.mLibInfoList.addAll(list);
        this.mLibFileList.addAll(list2);
        this.mResultCallback = resultCallback;
    }

    public final void deinitQesdk() {
        int deinit = this.mQesdkManager.deinit();
        QvaLog.logCritical("download action qesdk deinit, status= " + deinit);
    }

    /**
     * Returns -1 when no QESDK instance can be created and the init status otherwise. compute
     * treats any negative value as failure and then skips deinit.
     */
    public final int initQesdk() {
        IQesdk createInstance = IQesdk.createInstance(this.mContext);
        this.mQesdkManager = createInstance;
        if (createInstance == null) {
            QvaLog.logError("download action qesdk is null");
            return -1;
        }
        int init = createInstance.init(new DownloadLibEventCallback(this));
        QvaLog.logCritical("download action init qesdk, status= " + init);
        return init;
    }

    public final void updateLibraries() {
        // If either list is empty, failure is reported and no session call is made.
        if (this.mLibInfoList.size() <= 0 || this.mLibFileList.size() <= 0) {
            QvaLog.logError("download action lib info is null");
            ResultReporter.reportFailure(this.mResultCallback);
            return;
        }
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        boolean updateFailed = false;
        Iterator it = this.mLibFileList.iterator();
        while (it.hasNext()) {
            // Each descriptor appends one size and one byte array, in list order.
            readLibFile((ParcelFileDescriptor)it.next(), arrayList, arrayList2);
        }
        // Indexes the size list by info position, so the descriptor list must be at least as long
        // as the info list. A size of 0 from an unreadable descriptor skips update_lib_info for
        // that library.
        for (int i = 0; i < this.mLibInfoList.size(); i++) {
            Bundle bundle = (Bundle)this.mLibInfoList.get(i);
            String string = bundle.getString("Name");
            ArrayList integerArrayList = bundle.getIntegerArrayList("Usecases");
            ArrayList stringArrayList = bundle.getStringArrayList("Uuids");
            int intValue = ((Integer) arrayList.get(i)).intValue();
            if (intValue > 0) {
                try {
                    QvaLog.logCritical("download action update lib info, status= " + this.mVoiceUiManager.update_lib_info(this.mHandle, string, intValue, integerArrayList, stringArrayList));
                } catch (QesdkStatusException e) {
                    updateFailed = true;
                    QvaLog.logError("download action update lib info error");
                }
            }
        }
        // Library data is sent in chunks of 4096 bytes
        for (int i = 0; i < this.mLibFileList.size(); i++) {
            // The name comes from the info bundle at the same index as the data, which keeps the
            // chunks tagged with the right library.
            String string = ((Bundle)this.mLibInfoList.get(i)).getString("Name");
            byte[] bArr = (byte[]) arrayList2.get(i);
            // Null data from a missing or unreadable descriptor is skipped. An empty array gives
            // zero chunks.
            if (bArr != null) {
                int length = bArr.length % 4096;
                int length2 = bArr.length;
                int i2 = 4096;
                // Rounds up to whole chunks. For 10000 bytes, 10000 % 4096 = 1808 and 10000 / 4096
                // = 2, so 3 chunks are sent. For exactly 8192 bytes the remainder is 0, so 2
                // chunks are sent.
                int i3 = length == 0 ? length2 / 4096 : (length2 / 4096) + 1;
                for (int i4 = 0; i4 < i3; i4++) {
                    int i5 = i2 * i4;
                    // Only the last chunk is sized to what is left. For 10000 bytes the chunks are
                    // 4096, 4096 and 10000 - 8192 = 1808, and for 8192 bytes the last one is a
                    // full 4096.
                    byte[] bArr2 = i4 == i3 + (-1) ? new byte[bArr.length - i5] : new byte[i2];
                    for (int i6 = 0; i6 < 4096; i6++) {
                        int i7 = i5 + i6;
                        if (i7 >= bArr.length) {
                            break;
                        }
                        bArr2[i6] = bArr[i7];
                    }
                    try {
                        QvaLog.logCritical("download action update lib, status= " + this.mVoiceUiManager.update_lib(this.mHandle, string, bArr2));
                    } catch (QesdkStatusException e2) {
                        updateFailed = true;
                        QvaLog.logError("download action update lib error");
                    }
                    i2 = 4096;
                }
            }
        }
        try {
            // Success is reported only when start_download returns 0 and no update call before it
            // failed.
            int start_download = this.mVoiceUiManager.start_download(this.mHandle);
            if (start_download == 0 && !updateFailed) {
                QvaLog.logCritical("download action start download success");
                ResultReporter.reportSuccess(this.mResultCallback);
            } else {
                QvaLog.logError("download action start download failed, status= " + start_download);
                ResultReporter.reportFailure(this.mResultCallback);
            }
        } catch (QesdkStatusException e3) {
            ResultReporter.reportFailure(this.mResultCallback);
            QvaLog.logError("download action start download error");
        }
    }

    @Override // java.util.concurrent.RecursiveAction
    public void compute() {
        // Each failure path reports failure once. A failed session open still runs deinitQesdk,
        // but a failed QESDK init does not.
        int initQesdk = initQesdk();
        if (initQesdk >= 0) {
            if (initSession()) {
                updateLibraries();
                deinitSession();
            } else {
                ResultReporter.reportFailure(this.mResultCallback);
            }
            deinitQesdk();
            return;
        }
        ResultReporter.reportFailure(this.mResultCallback);
        QvaLog.logError("download action qesdk init failed, status= " + initQesdk);
    }

    public final void readLibFile(ParcelFileDescriptor parcelFileDescriptor, ArrayList arrayList, ArrayList arrayList2) {
        // Every descriptor, even a null or unreadable one, adds one size and one data entry (0
        // and null then), so entry i of both lists stays with library i.
        int size = 0;
        byte[] data = null;
        if (parcelFileDescriptor != null) {
            try {
                try (ParcelFileDescriptor.AutoCloseInputStream autoCloseInputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor)) {
                    // The size is whatever available() reports when the stream opens. One read
                    // call then fills a buffer of that size.
                    size = autoCloseInputStream.available();
                    int available = autoCloseInputStream.available();
                    byte[] bArr = new byte[available];
                    autoCloseInputStream.read(bArr, 0, available);
                    data = bArr;
                } catch (IOException e) {
                    size = 0;
                    QvaLog.logError("read libSize and data error:" + e);
                }
            } finally {
                try {
                    // Close errors are only logged and leave the size and data already read
                    // unchanged.
                    parcelFileDescriptor.close();
                } catch (IOException e2) {
                    QvaLog.logError("file descriptor close error: " + e2);
                }
            }
        }
        arrayList.add(size);
        arrayList2.add(data);
    }

    public final boolean initSession() {
        // Wraps the instance created by initQesdk, so initQesdk must run first.
        this.mVoiceUiManager = new voiceuiManager(this.mQesdkManager);
        try {
            // If init_session throws, mHandle keeps its prior value (0 on first use), and false
            // says the session is not open.
            this.mHandle = this.mVoiceUiManager.init_session();
            QvaLog.logCritical("download action init session, handle= " + this.mHandle);
            return true;
        } catch (QesdkStatusException e) {
            QvaLog.logError("download action init session error");
            return false;
        }
    }

    /**
     * Errors are only logged, so compute always goes on to deinitQesdk.
     */
    public final void deinitSession() {
        try {
            int deinit_session = this.mVoiceUiManager.deinit_session(this.mHandle);
            QvaLog.logCritical("download action deinit session, status= " + deinit_session);
        } catch (QesdkStatusException e) {
            QvaLog.logError("download action deinit session error");
        }
    }
}
