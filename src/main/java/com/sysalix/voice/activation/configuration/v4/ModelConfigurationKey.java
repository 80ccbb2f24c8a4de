package com.sysalix.voice.activation.configuration.v4;

import com.sysalix.voice.activation.xmlhelper.Type;

import config.ConfigurationKey;

/**
 * Per-model keys of the newer format: stage thresholds, tolerances and training tuning.
 */
public enum ModelConfigurationKey implements ConfigurationKey {
	
	UNKNOWN("UNKNOWN", Type.STRING),

	F_STAGE_KW_THRESHOLD("FirstStageKW.threshold", Type.INTEGER),
	F_STAGE_UV_THRESHOLD("FirstStageUV.threshold", Type.INTEGER),
	S_STAGE_KW_THRESHOLD("SecondStageKW.threshold", Type.INTEGER),
	/**
	 * This threshold is parsed as a float, unlike the other stage thresholds, which are integers.
	 */
	S_STAGE_UV_THRESHOLD("SecondStageUV.threshold", Type.FLOAT),
	TRAINING_THRESHOLD("Enrollment.threshold", Type.INTEGER),

	KW_PRE_TOLERANCE("KW.preTolerance", Type.INTEGER),
	KW_POST_TOLERANCE("KW.postTolerance", Type.INTEGER),
	UV_PRE_TOLERANCE("UV.preTolerance", Type.INTEGER),
	UV_POST_TOLERANCE("UV.postTolerance", Type.INTEGER),

	UV_SVA_UV_WEIGHT("UV.SvaUvWeight", Type.FLOAT),

	TRAINING_INTERNAL_KEYWORD_THRESHOLD("Training.internal_keyword_threshold", Type.INTEGER),
	TRAINING_NUMGUARDFRAMES_FOR_EPD("Training.numGuardFrames_for_epd", Type.INTEGER),
	;

	private final String mValue;
	private final Type mType;
	
	ModelConfigurationKey(String value, Type type) {
		mValue = value;
		mType = type;
	}

	@Override
	public Type getType() {
		return mType;
	}

	@Override
	public String getValue() {
		return mValue;
	}
}
