/*
 * Names per-model tuning settings, such as stage thresholds, tolerances, voice-model weights and
 * VAD parameters, each with the Type its value is read as. The ConfigQuery accessors all return
 * the dotted key string. d gives positional lookup by declaration order, so the order of constants
 * is part of this enum's contract.
 */
package com.sysalix.voice.activation.configuration.v4;

import com.sysalix.voice.activation.xmlhelper.Type;

import app.config.ConfigQuery;

public enum ModelConfigurationKey implements ConfigQuery {
	
	UNKNOWN("UNKNOWN", Type.STRING),

	/**
	 * Most thresholds are INTEGER, but S_STAGE_UV_THRESHOLD and its kwcmd variant are FLOAT, so
	 * their values are read as decimals.
	 */
	F_STAGE_KW_THRESHOLD("FirstStageKW.threshold", Type.INTEGER),
	F_STAGE_UV_THRESHOLD("FirstStageUV.threshold", Type.INTEGER),
	S_STAGE_KW_THRESHOLD("SecondStageKW.threshold", Type.INTEGER),
	S_STAGE_UV_THRESHOLD("SecondStageUV.threshold", Type.FLOAT),
	TRAINING_THRESHOLD("Enrollment.threshold", Type.INTEGER),

	KW_PRE_TOLERANCE("KW.preTolerance", Type.INTEGER),
	KW_POST_TOLERANCE("KW.postTolerance", Type.INTEGER),
	UV_PRE_TOLERANCE("UV.preTolerance", Type.INTEGER),
	UV_POST_TOLERANCE("UV.postTolerance", Type.INTEGER),

	UV_SVA_UV_WEIGHT("UV.SvaUvWeight", Type.FLOAT),

	TRAINING_INTERNAL_KEYWORD_THRESHOLD("Training.internal_keyword_threshold", Type.INTEGER),
	TRAINING_NUMGUARDFRAMES_FOR_EPD("Training.numGuardFrames_for_epd", Type.INTEGER),

	/**
	 * These plural threshold keys are typed STRING, so their values come back as text rather than
	 * as numbers.
	 */
	F_STAGE_KW_THRESHOLDS("FirstStageKW.thresholds", Type.STRING),
	M_STAGE_KW_THRESHOLDS("MiddleStageKW.thresholds", Type.STRING),
	S_STAGE_UV_THRESHOLD_KWCMD("SecondStageUV.threshold_kwcmd", Type.FLOAT),

	UV_VOP_ALPHA("UV.vop.alpha", Type.FLOAT),
	UV_VOP_BETA("UV.vop.beta", Type.FLOAT),
	UV_VOP_GAMMA("UV.vop.gamma", Type.FLOAT),
	UV_VOP_DELTA("UV.vop.delta", Type.FLOAT),
	UV_DNNUV_ALPHA("UV.dnnuv.alpha", Type.FLOAT),
	UV_DNNUV_BETA("UV.dnnuv.beta", Type.FLOAT),
	UV_DNNUV_GAMMA("UV.dnnuv.gamma", Type.FLOAT),
	UV_TIVOP_ALPHA("UV.tivop.alpha", Type.FLOAT),
	UV_UV72_ALPHA("UV.uv72.alpha", Type.FLOAT),
	UV_UV72_BETA("UV.uv72.beta", Type.FLOAT),
	UV_PADDING_TYPE("UV.padding.type", Type.INTEGER),
	UV_PLDA_ENABLE("UV.pldaEnable", Type.BOOLEAN),

	TRAINING_BENABLE_AGA("Training.bEnableAGA", Type.BOOLEAN),
	TRAINING_AGATARGETENROLLMENT_RMS("Training.AGATargetEnrollment_rms", Type.FLOAT),

	NNVAD_THRESHOLD("VAD.nnvad_threshold", Type.INTEGER),
	NNVAD_LEN_FUTURE("VAD.nnvad_len_future", Type.INTEGER),
	NNVAD_LEN_HANGOVER("VAD.nnvad_len_hangover", Type.INTEGER),
	NNVAD_CMD_END_DETECTION_TIMEOUT("VAD.cmd_end_detection_timeout", Type.INTEGER),
	NNVAD_CMD_END_DETECTION_THRESHOLD("VAD.cmd_end_detection_threshold", Type.INTEGER),
	;

	/**
	 * Key text shared by getValue, getName, getKey and b.
	 */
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

	@Override
	public String b() {
		return mValue;
	}

	/**
	 * The key at the given position in declaration order; UNKNOWN when out of range.
	 */
	public static ModelConfigurationKey d(int ordinal) {
		// values() returns a new array on each call. Index 0 is UNKNOWN itself, so d(0) and any
		// out-of-range index both give UNKNOWN; for example, d(1) is F_STAGE_KW_THRESHOLD and
		// d(-1) is UNKNOWN. Inserting or reordering constants shifts every index this method maps.
		ModelConfigurationKey[] keys = values();
		if (ordinal < 0 || ordinal >= keys.length) {
			return UNKNOWN;
		}
		return keys[ordinal];
	}
}
