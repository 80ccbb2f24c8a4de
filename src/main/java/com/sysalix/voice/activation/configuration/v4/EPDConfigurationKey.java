/*
 * Names each online end-point detector setting by its dotted configuration key and the value type
 * declared for it, and hands that key to ConfigQuery callers through every accessor.
 */
package com.sysalix.voice.activation.configuration.v4;

import com.sysalix.voice.activation.xmlhelper.Type;

import app.config.ConfigQuery;

/**
 * Keys of the online end-point detector, read from the "sml_onlineEPD" category.
 */
public enum EPDConfigurationKey implements ConfigQuery {

	EPD_MIN_SNR_ONSET("EPD.minSnrOnset", Type.FLOAT),
	EPD_MIN_SNR_LEAVE("EPD.minSnrLeave", Type.FLOAT),
	EPD_SNR_FLOOR("EPD.snrFloor", Type.FLOAT),
	EPD_SNR_THRESHOLDS("EPD.snrThresholds", Type.FLOAT),
	EPD_FORGETTING_FACTOR_NOISE("EPD.forgettingFactorNoise", Type.FLOAT),
	EPD_MIN_ENERGY_FRAME_RATIO("EPD.minEnergyFrameRatio", Type.FLOAT),
	EPD_MIN_NOISE_ENERGY("EPD.minNoiseEnergy", Type.FLOAT),
	EPD_NUM_FRAME_TRANSIENT_FRAME("EPD.numFrameTransientFrame", Type.INTEGER),
	EPD_NUM_MIN_FRAMES_INPHRASE("EPD.numMinFramesInPhrase", Type.INTEGER),
	EPD_NUM_MIN_FRAMES_INSPEECH("EPD.numMinFramesInSpeech", Type.INTEGER),
	EPD_NUM_MAX_FRAMES_INSPEECH_GAP("EPD.numMaxFrameInSpeechGap", Type.INTEGER),
	EPD_NUM_FRAMES_INHEAD("EPD.numFramesInHead", Type.INTEGER),
	EPD_NUM_FRAMES_INTAIL("EPD.numFramesInTail", Type.INTEGER),
	EPD_PRE_EMPHASIZING("EPD.preEmphasize", Type.INTEGER),
	EPD_NUM_MAX_FRAMES("EPD.numMaxFrames", Type.INTEGER),

	/**
	 * The lone semicolon ends the constant list; a new key goes above it as a key string and a
	 * Type, and needs no other change in this file.
	 */
	;

	private final String mValue;
	private final Type mType;

	EPDConfigurationKey(String value, Type type) {
		mValue = value;
		mType = type;
	}

	/**
	 * The Type is fixed per constant, so EPD_NUM_MAX_FRAMES always reports INTEGER and
	 * EPD_SNR_FLOOR always FLOAT.
	 */
	@Override
	public Type getType() {
		return mType;
	}

	public String getValue() {
		return mValue;
	}

	@Override
	public String getName() {
		return mValue;
	}

	@Override
	public String getKey() {
		return mValue;
	}

	/**
	 * getValue, getName, getKey and b each return the same key string, so whichever one a caller
	 * uses names the same setting.
	 */
	@Override
	public String b() {
		return mValue;
	}
}
