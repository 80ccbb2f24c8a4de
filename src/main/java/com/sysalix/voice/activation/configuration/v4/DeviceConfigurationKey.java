package com.sysalix.voice.activation.configuration.v4;

import com.sysalix.voice.activation.xmlhelper.Type;

import config.ConfigurationKey;

/**
 * Device-wide keys of the newer format. Most names are dotted paths such as
 * "Enrollment.utterances".
 */
public enum DeviceConfigurationKey implements ConfigurationKey {

	/**
	 * Placeholder key, kept to match the other key enums.
	 */
	UNKNOWN("UNKNOWN", Type.STRING),

	ENROLLMENT_UTTERANCES("Enrollment.utterances", Type.INTEGER),
	ENROLLMENT_NOISY_UTTERANCES("Enrollment.noisy.utterances", Type.INTEGER),
	ENROLLMENT_MAX_UTTERANCES("Enrollment.max.utterances", Type.INTEGER),
	ENROLLMENT_AUDIO_SOURCE("Enrollment.audiosource", Type.STRING),
	TRAINING_TIMEOUT("Enrollment.timeout", Type.INTEGER),
	HISTORY_BUFFER_DURATION("HistoryBufferDuration", Type.INTEGER),
	/**
	 * Uses the same name, "PreRollDuration", as the legacy key PREROLL_DURATION.
	 */
	PRE_ROLL_DURATION("PreRollDuration", Type.INTEGER),
	UV_ANTISPOOF_ENABLE("UV.antiSpoofEnable", Type.BOOLEAN),
	UV_ANTISPOOF_THRESHOLD("UV.antiSpoofThreshold", Type.FLOAT),
	TRAINING_POST_ROLL_PADDING("Enrollment.trainingPostRollPadding", Type.INTEGER),

	S_STAGE_BYPASS("SecondStage.bypass", Type.BOOLEAN),

	;
	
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

	@Override
	public String getValue() {
		return mValue;
	}
}
