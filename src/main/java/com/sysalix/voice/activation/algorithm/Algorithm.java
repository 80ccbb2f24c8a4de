/*
 * A Java wrapper around a native detection algorithm whose model bytes come from a RenvaRel and
 * whose tuning comes from a configuration Bundle. initAlgorithm copies the model into a direct
 * buffer for native init, and startAlgorithm builds a parameter Bundle once from the configuration
 * by configuration id and hands it to native start. processAlgorithm turns each audio read into
 * 16-bit samples for native process, and every native int result becomes an
 * AlgorithmResponseStatus. Shared state decides call order: init is skipped after it has
 * succeeded, and updateTIUVThreshold edits the params that startAlgorithm creates, so start must
 * run first.
 */
package com.sysalix.voice.activation.algorithm;

import log.QvaLog;

import android.os.Bundle;

import com.sysalix.voice.activation.configuration.v4.DeviceConfigurationKey;
import com.sysalix.voice.activation.configuration.v4.ModelConfigurationKey;
import com.sysalix.voice.activation.renvarel.AlgorithmType;
import com.sysalix.voice.activation.renvarel.ConfigurationId;
import com.sysalix.voice.activation.renvarel.RenvaRel;

import app.audio.reader.ReadResult;
import app.audio.reader.AudioConstants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class Algorithm 
{
    /**
     * These are the key names in the parameter Bundle given to native start.
     */
    private static final String KEY_ANTISPOOF_ENABLE = "antiSpoofEnable";
    private static final String KEY_ANTISPOOF_THRESHOLD = "antiSpoofThreshold";
    private static final String KEY_DNNUV_ALPHA = "dnnuv.alpha";
    private static final String KEY_DNNUV_BETA = "dnnuv.beta";
    private static final String KEY_DNNUV_GAMMA = "dnnuv.gamma";
    private static final String KEY_KW_THRESHOLD = "kwThreshold";
    private static final String KEY_MS_THRESHOLDS = "1P5.thresholds";
    private static final String KEY_PADDING_TYPE = "padding.type";
    private static final String KEY_PLDA_ENABLE = "pldaEnable";
    private static final String KEY_TIVOP_ALPHA = "tivop.alpha";
    private static final String KEY_UV72_ALPHA = "uv72.alpha";
    private static final String KEY_UV72_BETA = "uv72.beta";
    private static final String KEY_UV_THRESHOLD = "uvThreshold";
    private static final String KEY_VOP_ALPHA = "vop.alpha";
    private static final String KEY_VOP_BETA = "vop.beta";
    private static final String KEY_VOP_DELTA = "vop.delta";
    private static final String KEY_VOP_GAMMA = "vop.gamma";
    // Not touched from Java; accessed by the native library
    private long mNativeContext;
    /**
     * This is the source of every threshold and tolerance, read by key. A missing key gives Bundle
     * defaults: 0 for getInt, 0.0f for getFloat, false for getBoolean and null for getIntArray.
     */
    private final Bundle mConfiguration;
    /**
     * Set only by a successful native init and cleared only by a successful deinit, so
     * initAlgorithm does not load the model twice.
     */
    private boolean mIsInited;
    private final boolean mIsGeneralUV;
    private final boolean mNeedFirstStageUVScore;
    /**
     * Null until the first startAlgorithm and reused after that, so later configuration changes do
     * not reach native start. updateTIUVThreshold changes it in place.
     */
    private Bundle mParams;
    /**
     * Not final because replaceRenvaRel swaps it, and getAlgorithmType reads through it, so the
     * type, thresholds and tolerances follow the current RenvaRel.
     */
    private RenvaRel mRenvaRel;
    
    /**
     * Same as the four-argument form with mIsGeneralUV set to false.
     */
    public Algorithm(final RenvaRel renvaRel, final Bundle bundle, final boolean needFirstStageUVScore) {
        this(renvaRel, bundle, needFirstStageUVScore, false);
    }
    
    public Algorithm(final RenvaRel mRenvaRel, final Bundle mConfiguration, final boolean mNeedFirstStageUVScore, final boolean mIsGeneralUV) {
        this.mRenvaRel = mRenvaRel;
        this.mConfiguration = mConfiguration;
        this.mNeedFirstStageUVScore = mNeedFirstStageUVScore;
        this.mIsGeneralUV = mIsGeneralUV;
    }
    
    /**
     * Wraps the read's array without copying, with position at getOffset and limit at getOffset
     * plus getAvailableLength.
     */
    private ByteBuffer convertByteBuffer(final ReadResult readResult) {
        return ByteBuffer.wrap(readResult.getBytes(), readResult.getOffset(), readResult.getAvailableLength());
    }
    
    /**
     * Only the S-stage PDK and RNN ids read S_STAGE_KW_THRESHOLD; every other id gets 0.
     */
    private int getThreshold() {
        final ConfigurationId configurationId = this.getAlgorithmType().getConfigurationId();
        int threshold;
        if (configurationId != ConfigurationId.SML_ID_SVA_S_STAGE_PDK && configurationId != ConfigurationId.SML_ID_SVA_S_STAGE_RNN) {
            threshold = 0;
        }
        else {
            threshold = this.mConfiguration.getInt(ModelConfigurationKey.S_STAGE_KW_THRESHOLD.getKey());
        }
        QvaLog.logTrace(ModelConfigurationKey.S_STAGE_KW_THRESHOLD.getKey() + "=" + threshold);
        return threshold;
    }
    
    private boolean isMiddleStagePDK() {
        return this.getAlgorithmType().getConfigurationId() == ConfigurationId.SML_ID_SVA_1P5_STAGE_PDK;
    }
    
    private boolean isSecondStageUser() {
        return this.getAlgorithmType().getConfigurationId() == ConfigurationId.SML_ID_SVA_S_STAGE_USER;
    }
    
    public native int cancel();
    
    public AlgorithmResponseStatus cancelAlgorithm() {
        return AlgorithmResponseStatus.fromValue(this.cancel());
    }
    
    public native int deinit();
    
    public AlgorithmResponseStatus deinitAlgorithm() {
        final AlgorithmResponseStatus status = AlgorithmResponseStatus.fromValue(this.deinit());
        if (status.isSuccess()) {
            this.mIsInited = false;
        }
        return status;
    }
    
    public AlgorithmType getAlgorithmType() {
        return this.mRenvaRel.getAlgorithmType();
    }
    
    /**
     * Returns a length in samples, not blocks. S-stage PDK/RNN and 1.5-stage PDK use
     * KW_POST_TOLERANCE, S-stage user uses UV_POST_TOLERANCE, and any other id keeps 0. A
     * configured -1 becomes 440 blocks, so the result is 440 × getBlockSamples(). Zero is not
     * replaced by the default.
     */
    public int getPostTolerance() {
        final ConfigurationId configurationId = this.getAlgorithmType().getConfigurationId();
        int tolerance = 0;
        // When the id is S-stage PDK or RNN, the outer tests fail, control drops out of the nested
        // ifs and reaches the KW lookup after them. The other ids leave the block through a break.
        toleranceLookup: {
            if (configurationId != ConfigurationId.SML_ID_SVA_S_STAGE_PDK) {
                if (configurationId != ConfigurationId.SML_ID_SVA_S_STAGE_RNN) {
                    if (configurationId == ConfigurationId.SML_ID_SVA_S_STAGE_USER) {
                        tolerance = this.mConfiguration.getInt(ModelConfigurationKey.UV_POST_TOLERANCE.getKey());
                        break toleranceLookup;
                    }
                    if (configurationId == ConfigurationId.SML_ID_SVA_1P5_STAGE_PDK) {
                        tolerance = this.mConfiguration.getInt(ModelConfigurationKey.KW_POST_TOLERANCE.getKey());
                        break toleranceLookup;
                    }
                    break toleranceLookup;
                }
            }
            tolerance = this.mConfiguration.getInt(ModelConfigurationKey.KW_POST_TOLERANCE.getKey());
        }
        // Negative values fall back to the default
        int effectiveTolerance = tolerance;
        if (tolerance < 0) {
            effectiveTolerance = 440;
        }
        return effectiveTolerance * AudioConstants.getBlockSamples();
    }
    
    /**
     * Mirrors getPostTolerance with the PRE keys and a default of 300 blocks. For example, a
     * configured -5 gives 300 × getBlockSamples() samples.
     */
    public int getPreTolerance() {
        final ConfigurationId configurationId = this.getAlgorithmType().getConfigurationId();
        int tolerance = 0;
        toleranceLookup: {
            if (configurationId != ConfigurationId.SML_ID_SVA_S_STAGE_PDK) {
                if (configurationId != ConfigurationId.SML_ID_SVA_S_STAGE_RNN) {
                    if (configurationId == ConfigurationId.SML_ID_SVA_S_STAGE_USER) {
                        tolerance = this.mConfiguration.getInt(ModelConfigurationKey.UV_PRE_TOLERANCE.getKey());
                        break toleranceLookup;
                    }
                    if (configurationId == ConfigurationId.SML_ID_SVA_1P5_STAGE_PDK) {
                        tolerance = this.mConfiguration.getInt(ModelConfigurationKey.KW_PRE_TOLERANCE.getKey());
                        break toleranceLookup;
                    }
                    break toleranceLookup;
                }
            }
            tolerance = this.mConfiguration.getInt(ModelConfigurationKey.KW_PRE_TOLERANCE.getKey());
        }
        // Negative values fall back to the default
        int effectiveTolerance = tolerance;
        if (tolerance < 0) {
            effectiveTolerance = 300;
        }
        return effectiveTolerance * AudioConstants.getBlockSamples();
    }
    
    public native int init(final ByteBuffer data, final int size, final int algorithmType);
    
    /**
     * Uses a direct buffer so native code can reach the bytes by address. The size is passed
     * explicitly because the buffer is not flipped after put. put throws BufferOverflowException
     * if getData is longer than getSize. The enum ordinal is passed, so the order of AlgorithmType
     * constants must match what the native side expects.
     */
    public AlgorithmResponseStatus initAlgorithm() {
        if (this.mIsInited) {
            return AlgorithmResponseStatus.ALGORITHM_SUCCESS;
        }
        final int ordinal = this.mRenvaRel.getAlgorithmType().ordinal();
        final int size = this.mRenvaRel.getSize();
        final ByteBuffer buffer = ByteBuffer.allocateDirect(size);
        buffer.put(this.mRenvaRel.getData());
        final AlgorithmResponseStatus status = AlgorithmResponseStatus.fromValue(this.init(buffer, size, ordinal));
        if (status.isSuccess()) {
            this.mIsInited = true;
        }
        return status;
    }
    
    public boolean isGeneralUV() {
        return this.mIsGeneralUV;
    }
    
    public native int process(final ShortBuffer samples, final Bundle bundle, final Bundle bundle2, final int frameFlag);
    
    public AlgorithmResponseStatus processAlgorithm(final ReadResult readResult, final Bundle bundle, final Bundle bundle2) {
        // The bytes are read as native-order 16-bit values. With 640 available bytes the short
        // view holds 320 samples, and an odd trailing byte is dropped.
        final ShortBuffer shortBuffer = this.convertByteBuffer(readResult).order(ByteOrder.nativeOrder()).asShortBuffer();
        final short[] samples = new short[shortBuffer.capacity()];
        shortBuffer.get(samples);
        // Copy into a heap buffer so the native side gets an array-backed buffer
        final ShortBuffer wrappedBuffer = ShortBuffer.wrap(samples);
        QvaLog.logTrace("shortBuffer=" + wrappedBuffer.toString() + ", hasArrays=" + wrappedBuffer.hasArray());
        QvaLog.beginTrace("ProcessJNI(" + this.getAlgorithmType() + ")");
        // The frame flag is passed by ordinal, so its enum order is part of the native contract.
        final int process = this.process(wrappedBuffer, bundle, bundle2, readResult.getFrameFlag().ordinal());
        QvaLog.endTrace();
        return AlgorithmResponseStatus.fromValue(process);
    }
    
    public boolean needsFirstStageUVScore() {
        return this.mNeedFirstStageUVScore;
    }
    
    /**
     * mIsInited and mParams are not reset, so initAlgorithm will not load the new model until
     * deinitAlgorithm has succeeded. Cached params also stay as they were built.
     */
    public void replaceRenvaRel(final RenvaRel mRenvaRel) {
        QvaLog.logCritical("replaceRenvaRel");
        this.mRenvaRel = mRenvaRel;
    }
    
    public native int start(final Bundle params);
    
    /**
     * The params are built only on the first call, but native start runs on every call. The
     * S-stage user id gets the user-verification parameter set, the 1.5-stage PDK id gets the
     * threshold array, and every other id gets one kwThreshold, which is 0 unless the id is
     * S-stage PDK or RNN.
     */
    public AlgorithmResponseStatus startAlgorithm() {
        if (this.mParams == null) {
            this.mParams = new Bundle();
            if (this.isSecondStageUser()) {
                this.mParams.putFloat("uvThreshold", this.mConfiguration.getFloat(ModelConfigurationKey.S_STAGE_UV_THRESHOLD.getKey()));
                this.mParams.putFloat("vop.alpha", this.mConfiguration.getFloat(ModelConfigurationKey.UV_VOP_ALPHA.getKey()));
                this.mParams.putFloat("vop.beta", this.mConfiguration.getFloat(ModelConfigurationKey.UV_VOP_BETA.getKey()));
                this.mParams.putFloat("vop.gamma", this.mConfiguration.getFloat(ModelConfigurationKey.UV_VOP_GAMMA.getKey()));
                this.mParams.putFloat("vop.delta", this.mConfiguration.getFloat(ModelConfigurationKey.UV_VOP_DELTA.getKey()));
                this.mParams.putFloat("dnnuv.alpha", this.mConfiguration.getFloat(ModelConfigurationKey.UV_DNNUV_ALPHA.getKey()));
                this.mParams.putFloat("dnnuv.beta", this.mConfiguration.getFloat(ModelConfigurationKey.UV_DNNUV_BETA.getKey()));
                this.mParams.putFloat("dnnuv.gamma", this.mConfiguration.getFloat(ModelConfigurationKey.UV_DNNUV_GAMMA.getKey()));
                this.mParams.putFloat("tivop.alpha", this.mConfiguration.getFloat(ModelConfigurationKey.UV_TIVOP_ALPHA.getKey()));
                this.mParams.putBoolean("pldaEnable", this.mConfiguration.getBoolean(ModelConfigurationKey.UV_PLDA_ENABLE.getKey()));
                // The anti-spoof values use device configuration keys, while the rest use model
                // keys; all of them are read from the same mConfiguration.
                this.mParams.putFloat("antiSpoofThreshold", this.mConfiguration.getFloat(DeviceConfigurationKey.UV_ANTISPOOF_THRESHOLD.getKey()));
                this.mParams.putBoolean("antiSpoofEnable", this.mConfiguration.getBoolean(DeviceConfigurationKey.UV_ANTISPOOF_ENABLE.getKey()));
                this.mParams.putFloat("uv72.alpha", this.mConfiguration.getFloat(ModelConfigurationKey.UV_UV72_ALPHA.getKey()));
                this.mParams.putFloat("uv72.beta", this.mConfiguration.getFloat(ModelConfigurationKey.UV_UV72_BETA.getKey()));
                this.mParams.putInt("padding.type", this.mConfiguration.getInt(ModelConfigurationKey.UV_PADDING_TYPE.getKey()));
            }
            else if (this.isMiddleStagePDK()) {
                this.mParams.putIntArray("1P5.thresholds", this.mConfiguration.getIntArray(ModelConfigurationKey.M_STAGE_KW_THRESHOLDS.getKey()));
            }
            else {
                this.mParams.putInt("kwThreshold", this.getThreshold());
            }
        }
        QvaLog.logTrace("startAlgorithm " + this.getAlgorithmType().getDescription() + " config= " + this.mParams);
        return AlgorithmResponseStatus.fromValue(this.start(this.mParams));
    }
    
    public native int stop();
    
    public AlgorithmResponseStatus stopAlgorithm() {
        return AlgorithmResponseStatus.fromValue(this.stop());
    }
    
    /**
     * Needs startAlgorithm first, because mParams is null before then and putFloat would throw.
     * The second round uses the KWCMD threshold and otherwise the normal one. The value stays in
     * mParams, so a later startAlgorithm restarts with whichever value was last written.
     */
    public AlgorithmResponseStatus updateTIUVThreshold(final boolean secondRound) {
        QvaLog.logTrace("mConfiguration =" + this.mConfiguration);
        if (secondRound) {
            this.mParams.putFloat("uvThreshold", this.mConfiguration.getFloat(ModelConfigurationKey.S_STAGE_UV_THRESHOLD_KWCMD.getKey()));
        }
        else {
            this.mParams.putFloat("uvThreshold", this.mConfiguration.getFloat(ModelConfigurationKey.S_STAGE_UV_THRESHOLD.getKey()));
        }
        QvaLog.logTrace("updateTIUVThreshold " + this.getAlgorithmType().getDescription() + " config= " + this.mParams + ",second round=" + secondRound);
        return AlgorithmResponseStatus.fromValue(this.start(this.mParams));
    }
}
