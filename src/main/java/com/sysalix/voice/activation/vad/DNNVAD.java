/*
 * Wraps a native neural voice-activity detector. The constructor loads a model file from the app's
 * assets into a direct ByteBuffer and reads tuning values from configuration into a Bundle, and
 * initVAD hands both to native init. processVAD feeds audio frames to native process, which fills
 * a result Bundle that comes back inside a ProcessResult. deinitVAD releases the native side, and
 * reInitVAD runs deinit then init. Every native call runs under the instance's monitor, so init,
 * process and deinit never overlap across threads.
 */
package com.sysalix.voice.activation.vad;

import log.QvaLog;

import app.vad.ProcessResult;

import android.os.Bundle;
import android.text.TextUtils;

import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;

import engine.ActivationServices;

import app.audio.reader.AudioConstants;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import app.config.ConfigEntry;
import app.config.ConfigManager;
import app.config.ConfigQuery;

public class DNNVAD {
    private static final String TAG = DNNVAD.class.getSimpleName();
    public static final ProcessResult EMPTY = createProcessResult(Integer.MIN_VALUE, null);
    /**
     * Bundle keys under which these values reach native init; the timeout uses its
     * ModelConfigurationKey key instead.
     */
    private static final String NNVAD_LEN_FUTURE = "VAD.nnvad_len_future";
    private static final String NNVAD_LEN_HANGOVER = "VAD.nnvad_len_hangover";
    private static final String NNVAD_THRESHOLD = "VAD.nnvad_threshold";
    private static final String NNVAD_CMD_END_DETECTION_THRESHOLD = "VAD" +
            ".cmd_end_detection_threshold";
    /**
     * Static, so once an asset name has matched, every later instance reuses it without listing
     * the assets again.
     */
    private static String mVadModelFileName;
    /**
     * The same Bundle is passed to every native process call and into every ProcessResult this
     * instance returns.
     */
    private final Bundle mResultBundle = new Bundle();
    private final Bundle mParams;
    private final ByteBuffer mVadModelBuffer;
    private long mNativeContext;

    /**
     * A missing model leaves mVadModelBuffer null, and initVAD then returns -1 without calling
     * native code.
     */
    public DNNVAD(final ConfigManager configManager) {
        mVadModelBuffer = getDNNVADModel();
        mParams = getDNNVADConfiguration(configManager);
    }

    private static ProcessResult createProcessResult(int resultCode, Bundle bundle) {
        return new ProcessResult(resultCode, bundle);
    }

    private Bundle getDNNVADConfiguration(ConfigManager configManager) {
        Bundle bundle = new Bundle();
        // Every parameter below is read from this one entry and stored under its own bundle key;
        // an unset timeout is left out so its default applies.
        ConfigEntry configEntry = new ConfigEntry(null, "Platform_UV", null, "nn_vad");
        // Integer.MIN_VALUE marks an unset value; leaving the key out makes getTimeoutSize fall
        // back to 4000.
        int timeout = configManager.getIntValue(configEntry,
                ModelConfigurationKey.NNVAD_CMD_END_DETECTION_TIMEOUT);
        if (timeout != Integer.MIN_VALUE) {
            bundle.putInt(ModelConfigurationKey.NNVAD_CMD_END_DETECTION_TIMEOUT.getKey(), timeout);
        }
        // These four keys are always present, since getInt turns an unset value into 0.
        bundle.putInt(NNVAD_LEN_FUTURE,
                getInt(configManager, configEntry, ModelConfigurationKey.NNVAD_LEN_FUTURE));
        bundle.putInt(NNVAD_LEN_HANGOVER,
                getInt(configManager, configEntry, ModelConfigurationKey.NNVAD_LEN_HANGOVER));
        bundle.putInt(NNVAD_THRESHOLD,
                getInt(configManager, configEntry, ModelConfigurationKey.NNVAD_THRESHOLD));
        bundle.putInt(NNVAD_CMD_END_DETECTION_THRESHOLD,
                getInt(configManager, configEntry, ModelConfigurationKey.NNVAD_CMD_END_DETECTION_THRESHOLD));
        QvaLog.logVerbose(TAG + " dnnvad config " + bundle);
        return bundle;
    }

    /**
     * Implemented in native code; initVAD, processVAD and deinitVAD pass its return codes straight
     * through.
     */
    public native int init(ByteBuffer modelData, int modelSize, Bundle bundle);

    public native int process(final ShortBuffer audioData, final Bundle dnnvadResult);

    public native int deinit();

    private ByteBuffer getDNNVADModel() {
        String dnnvadModelFile = getDNNVADModelFile();
        if (dnnvadModelFile == null) {
            return null;
        }
        ByteBuffer buffer = null;
        try (InputStream inputStream = ActivationServices.getContext().getAssets().open(dnnvadModelFile)) {
            // available() sets the array size, but the direct buffer is sized by the byte count
            // that read actually returned.
            int size = inputStream.available();
            byte[] buffer1 = new byte[size];
            int read = inputStream.read(buffer1, 0, size);
            buffer = ByteBuffer.allocateDirect(read);
            buffer.put(buffer1, 0, read);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Returns the cached name if there is one. Otherwise it lists the asset root and caches the
     * first name that starts with "speech" and ends with ".eai". It returns null when listing
     * fails or nothing matches.
     */
    private String getDNNVADModelFile() {
        if (!TextUtils.isEmpty(mVadModelFileName)) {
            return mVadModelFileName;
        }
        String[] fileNames = null;
        try {
            fileNames = ActivationServices.getContext().getAssets().list("");
            QvaLog.logTrace(TAG + " find dnnvad model files " + Arrays.toString(fileNames));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileNames == null) {
            return null;
        }
        for (String fileName : fileNames) {
            if (fileName.startsWith("speech") && fileName.endsWith(".eai")) {
                mVadModelFileName = fileName;
                return fileName;
            }
        }
        QvaLog.logError(TAG + " can not find avaiable vad model");
        return null;
    }

    private int getInt(ConfigManager configManager, ConfigEntry configEntry, ConfigQuery configQuery) {
        int intValue = configManager.getIntValue(configEntry, configQuery);
        // Maps the unset marker to 0, so an unconfigured threshold reaches native init as 0.
        return intValue == Integer.MIN_VALUE ? 0 : intValue;
    }

    public int deinitVAD() {
        int deinit;
        synchronized (this) {
            deinit = deinit();
        }
        QvaLog.logTrace(TAG + " VAD deinit result = " + deinit);
        return deinit;
    }

    /**
     * Multiplies the configured timeout, or 4000 when it is unset, by getBlockSamples(). With the
     * default, this gives 4000 times getBlockSamples().
     */
    public int getTimeoutSize() {
        return mParams.getInt(ModelConfigurationKey.NNVAD_CMD_END_DETECTION_TIMEOUT.getKey(), 4000) *
                AudioConstants.getBlockSamples();
    }

    public int initVAD() {
        if (mVadModelBuffer == null) {
            return -1;
        }
        synchronized (this) {
            return init(mVadModelBuffer, mVadModelBuffer.capacity(), mParams);
        }
    }

    public ProcessResult processVAD(ShortBuffer audioData) {
        int resultCode;
        synchronized (this) {
            resultCode = process(audioData, mResultBundle);
        }
        QvaLog.logTrace(TAG + " VAD process result = " + resultCode + " bundle = " + mResultBundle);
        return createProcessResult(resultCode, mResultBundle);
    }

    /**
     * Combines the two codes bitwise. For example, deinit 0 and init -1 give 0, while -1 and -1
     * give -1.
     */
    public int reInitVAD() {
        int deinit = deinitVAD();
        int init = initVAD();
        return deinit & init;
    }

}
