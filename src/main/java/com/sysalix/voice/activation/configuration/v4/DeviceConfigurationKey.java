/*
 * Names device-level settings, mostly by dotted keys such as Enrollment.timeout, each with the
 * Type its value is read as. All four accessors return the same key string, and unlike
 * LegacyConfigurationKey there is no reverse lookup from a string.
 */
package com.sysalix.voice.activation.configuration.v4;

import com.sysalix.voice.activation.xmlhelper.Type;

import app.config.ConfigQuery;

public enum DeviceConfigurationKey implements ConfigQuery {

	/**
	 * Nothing in this enum returns UNKNOWN; it is only a constant with its own key text.
	 */
	UNKNOWN("UNKNOWN", Type.STRING),

	ENROLLMENT_UTTERANCES("Enrollment.utterances", Type.INTEGER),
	ENROLLMENT_NOISY_UTTERANCES("Enrollment.noisy.utterances", Type.INTEGER),
	ENROLLMENT_MAX_UTTERANCES("Enrollment.max.utterances", Type.INTEGER),
	ENROLLMENT_AUDIO_SOURCE("Enrollment.audiosource", Type.STRING),
	TRAINING_TIMEOUT("Enrollment.timeout", Type.INTEGER),
	HISTORY_BUFFER_DURATION("HistoryBufferDuration", Type.INTEGER),
	/**
	 * Shares the key string "PreRollDuration" with LegacyConfigurationKey.PREROLL_DURATION, so
	 * both enums query the same name.
	 */
	PRE_ROLL_DURATION("PreRollDuration", Type.INTEGER),
	UV_ANTISPOOF_ENABLE("UV.antiSpoofEnable", Type.BOOLEAN),
	UV_ANTISPOOF_THRESHOLD("UV.antiSpoofThreshold", Type.FLOAT),
	TRAINING_POST_ROLL_PADDING("Enrollment.trainingPostRollPadding", Type.INTEGER),

	S_STAGE_BYPASS("SecondStage.bypass", Type.BOOLEAN),

	LIFT_AND_TALK_ID("LiftAndTalk.id", Type.INTEGER),
	LIFT_AND_TALK_THRESHOLD("LiftAndTalk.threshold", Type.INTEGER),

	/**
	 * Read by ForegroundService.isProblemDevice: devices that must keep the microphone foreground
	 * service running from the start.
	 */
	FOREGROUND_ALWAYS_ON("ForegroundService.alwaysOn", Type.BOOLEAN),

	;
	
	/**
	 * Used as the key for every ConfigQuery accessor.
	 */
	private final String mValue;
	private final Type mType;
	
	DeviceConfigurationKey(String value, Type type) {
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
}
