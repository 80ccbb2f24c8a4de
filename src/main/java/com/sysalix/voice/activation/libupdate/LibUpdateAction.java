/*
 * Runs as a fork-join task that sends the libraries listed in a LibInfoSet to the QESDK voice UI
 * manager, reading each library's file from the app's assets. compute initializes QESDK and opens
 * a session before updateLibraries runs, then closes both. updateLibraries sends every library's
 * info, then every library's data in 4096-byte chunks, and then calls start_download. Only a
 * download that starts with status 0 and no earlier update error commits the lib infos through the
 * library updater. The status callback's onSuccess runs at the end whatever happened.
 */
package com.sysalix.voice.activation.libupdate;

import log.QvaLog;

import android.app.job.JobParameters;
import android.content.Context;

import com.qualcomm.qti.qesdk.QesdkStatusException;
import com.qualcomm.qti.qesdk.audio.voiceuiManager;
import com.qualcomm.qti.qesdkIntf.IQesdk;

import engine.ActivationServices;

import xmlconfig.AssetSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.RecursiveAction;

public class LibUpdateAction extends RecursiveAction {
    private int mHandle;
    private IQesdk mQesdkManager;
    private voiceuiManager mVoiceUiManager;
    private final Context mContext;
    private final LibInfoSet mNeedUpdateLibInfoSet;
    private final LibUpdateCallback mStatusCallback;
    private JobParameters mJobParameters;

    public static LibUpdateCallback getStatusCallback(LibUpdateAction libUpdateAction) {
        return libUpdateAction.mStatusCallback;
    }

    public LibUpdateAction(Context context, JobParameters jobParameters, LibInfoSet libInfoSet, LibUpdateCallback libUpdateCallback) {
        this.mContext = context;
        this.mJobParameters = jobParameters;
        this.mNeedUpdateLibInfoSet = libInfoSet;
        this.mStatusCallback = libUpdateCallback;
    }

    public final void deinitQesdk() {
        int deinit = this.mQesdkManager.deinit();
        QvaLog.logDetail("qesdk deinit, status= " + deinit);
    }

    public final byte[] readLibData(String str, String str2) {
        String str3 = "libinfo/" + getBaseName(str) + "/" + str2 + "/" + str;
        AssetSource assetSource = new AssetSource(this.mContext.getAssets(), str3);
        byte[] bArr = null;
        try (InputStream inputStream = assetSource.getInputStream()) {
            if (inputStream != null) {
                int available = inputStream.available();
                bArr = new byte[available];
                inputStream.read(bArr, 0, available);
            }
        } catch (IOException e) {
            QvaLog.logError("get lib data error");
        }
        return bArr;
    }

    @Override // java.util.concurrent.RecursiveAction
    public void compute() {
        int initQesdk = initQesdk();
        if (initQesdk >= 0) {
            if (initSession()) {
                updateLibraries();
                deinitSession();
            }
            deinitQesdk();
        } else {
            QvaLog.logError("qesdk init failed, status= " + initQesdk);
        }
        // onSuccess runs on every path, including a failed QESDK init.
        this.mStatusCallback.onSuccess();
    }

    /**
     * Uses the same asset path as readLibData and returns what available() reports, or 0 when the
     * stream is missing or reading fails.
     */
    public final int getLibSize(String str, String str2) {
        String str3 = "libinfo/" + getBaseName(str) + "/" + str2 + "/" + str;
        AssetSource assetSource = new AssetSource(this.mContext.getAssets(), str3);
        int i = 0;
        try (InputStream inputStream = assetSource.getInputStream()) {
            if (inputStream != null) {
                i = inputStream.available();
            }
        } catch (IOException e) {
            QvaLog.logError("get lib size error");
        }
        return i;
    }

    /**
     * Lists the folder libinfo/<lib name>/<version>. Its only file is taken as the real library
     * name, and when the folder holds zero or several files the error is logged and an empty name
     * is returned.
     */
    public final String getRealLibName(String str, String str2) {
        String str3 = "libinfo/" + str + "/" + str2;
        String str4 = "";
        try {
            String[] list = this.mContext.getAssets().list(str3);
            if (list.length == 1) {
                str4 = list[0];
            } else {
                QvaLog.logError("files num error, num= " + list.length);
            }
        } catch (IOException e) {
            QvaLog.logError("get real lib name error");
        }
        return str4;
    }

    /**
     * Returns -1 when no QESDK instance can be created and the init status otherwise. compute
     * treats any negative value as failure.
     */
    public final int initQesdk() {
        IQesdk createInstance = IQesdk.createInstance(this.mContext);
        this.mQesdkManager = createInstance;
        if (createInstance == null) {
            QvaLog.logError("qesdk is null");
            return -1;
        }
        int init = createInstance.init(new LibUpdateEventCallback(this));
        QvaLog.logDetail("init qesdk, status= " + init);
        return init;
    }

    public final void updateLibraries() {
        LibInfoSet libInfoSet = this.mNeedUpdateLibInfoSet;
        // A null or empty set returns before start_download, so nothing is committed, but compute
        // still calls onSuccess.
        if (libInfoSet == null || libInfoSet.getCount() <= 0) {
            QvaLog.logError("process libInfoSet is null");
            return;
        }
        boolean updateFailed = false;
        Iterator it = this.mNeedUpdateLibInfoSet.getLibInfos().iterator();
        while (it.hasNext()) {
            LibInfo libInfo = (LibInfo)it.next();
            String libName = libInfo.getLibName();
            String version = libInfo.getVersion();
            ArrayList<Integer> useCases = libInfo.getUseCases();
            ArrayList<String> vendorUuids = libInfo.getVendorUuids();
            // The real file name and size are looked up separately in each loop. A size of 0 skips
            // update_lib_info for that library.
            String realLibName = getRealLibName(libName, version);
            int libSize = getLibSize(realLibName, version);
            if (libSize > 0) {
                try {
                    int update_lib_info = this.mVoiceUiManager.update_lib_info(this.mHandle, realLibName, libSize, useCases, vendorUuids);
                    QvaLog.logDetail("update lib info, status= " + update_lib_info);
                } catch (QesdkStatusException e) {
                    updateFailed = true;
                    QvaLog.logError("update lib info error");
                }
            }
        }
        // Library data is sent in chunks of 4096 bytes
        Iterator it2 = this.mNeedUpdateLibInfoSet.getLibInfos().iterator();
        while (it2.hasNext()) {
            LibInfo libInfo2 = (LibInfo) it2.next();
            String libName2 = libInfo2.getLibName();
            String version2 = libInfo2.getVersion();
            String realLibName2 = getRealLibName(libName2, version2);
            byte[] readLibData = readLibData(realLibName2, version2);
            // Null data means the asset had no stream, and that library is skipped. An empty array
            // gives zero chunks.
            if (readLibData != null) {
                int length = readLibData.length % 4096;
                int length2 = readLibData.length;
                int i = 4096;
                // Rounds up to whole chunks. For 5000 bytes, 5000 % 4096 = 904 and 5000 / 4096 =
                // 1, so 2 chunks are sent. For exactly 4096 bytes, 1 chunk is sent.
                int i2 = length != 0 ? (length2 / 4096) + 1 : length2 / 4096;
                for (int i3 = 0; i3 < i2; i3++) {
                    int i4 = i * i3;
                    // Only the last chunk is sized to what is left. For 5000 bytes the chunks are
                    // 4096 and 5000 - 4096 = 904.
                    byte[] bArr = i3 == i2 + (-1) ? new byte[readLibData.length - i4] : new byte[i];
                    for (int i5 = 0; i5 < 4096; i5++) {
                        int i6 = i4 + i5;
                        if (i6 >= readLibData.length) {
                            break;
                        }
                        bArr[i5] = readLibData[i6];
                    }
                    try {
                        int update_lib = this.mVoiceUiManager.update_lib(this.mHandle, realLibName2, bArr);
                        QvaLog.logDetail("update lib, status= " + update_lib);
                    } catch (QesdkStatusException e2) {
                        updateFailed = true;
                        QvaLog.logError("update lib error");
                    }
                    i = 4096;
                }
            }
        }
        try {
            int start_download = this.mVoiceUiManager.start_download(this.mHandle);
            // commitUpdate runs only when start_download returns 0 and no update call before it
            // failed.
            if (start_download == 0 && !updateFailed) {
                QvaLog.logDetail("start download success");
                commitUpdate();
            } else {
                QvaLog.logError("start download failed, status= " + start_download);
            }
        } catch (QesdkStatusException e3) {
            QvaLog.logError("start download error");
        }
    }

    /**
     * Keeps the text before the first dot, so a.b.c gives a. A name with no dot comes back whole,
     * and a null or empty name is returned unchanged.
     */
    public final String getBaseName(String str) {
        if (str != null && !str.isEmpty()) {
            String[] split = str.split("[.]");
            if (split.length > 0) {
                return split[0];
            }
        }
        return str;
    }

    /**
     * False when init_session throws; the updates are then skipped.
     */
    public final boolean initSession() {
        this.mVoiceUiManager = new voiceuiManager(this.mQesdkManager);
        try {
            this.mHandle = this.mVoiceUiManager.init_session();
            QvaLog.logDetail("init session, handle= " + this.mHandle);
            return true;
        } catch (QesdkStatusException e) {
            QvaLog.logError("init session error");
            return false;
        }
    }

    /**
     * Errors are only logged, so compute always goes on to deinitQesdk.
     */
    public final void deinitSession() {
        try {
            int deinit_session = this.mVoiceUiManager.deinit_session(this.mHandle);
            QvaLog.logDetail("deinit session, status= " + deinit_session);
        } catch (QesdkStatusException e) {
            QvaLog.logError("deinit session error");
        }
    }

    /**
     * Stores the lib infos in the library updater, which is reached only after a clean download
     * start.
     */
    public final void commitUpdate() {
        ActivationServices.getLibraryUpdater().storeLibInfos();
    }
}
