/*
 * Lists the configuration keys that use flat names without dotted prefixes, pairing each key
 * string with the Type its value is read as. fromValue maps a string back to a constant by a
 * case-insensitive scan, and every ConfigQuery accessor returns that same key string.
 */
package com.sysalix.voice.activation.configuration.v3;

import com.sysalix.voice.activation.xmlhelper.Type;

import app.config.ConfigQuery;

public enum LegacyConfigurationKey implements ConfigQuery {
	
	/**
	 * Result of fromValue when no other key string matches, including for a null argument.
	 */
	UNKNOWN("UNKNOWN", Type.STRING),

	KEYPHRASE_CONFIDENCE_LEVEL("KeyphraseConfidenceLevel", Type.INTEGER),
	
	DEFAULT_TRAINING_THRESHOLD("DefaultTrainingThreshold", Type.INTEGER),
	DEFAULT_UVR_THRESHOLD("DefaultUvrThreshold", Type.FLOAT),
	DEFAULT_USER_CONFIDENCE_THRESHOLD("DefaultUserConfidenceThreshold", Type.INTEGER),
	
	SVA_UV_WEIGHT("SvaUvWeight", Type.FLOAT),
	HIST_BUFFER_DURATION("HistBufferDuration", Type.INTEGER),
	
	UVR_AVAILABLE("UVRAvailable", Type.BOOLEAN),
	UVR_REQUIRED_UTTERANCES("UVRRequiredUtterances", Type.INTEGER),
	UVR_ENROLL_AUDIO_SOURCE("UVREnrollAudioSource", Type.STRING),
	
	KEYWORD_PREROLL_DURATION("KeywordPreRollDuration", Type.INTEGER),
	KEYWORD_POSTROLL_DURATION("KeywordPostRollDuration", Type.INTEGER),
	KEYWORD_ENROLL_PREROLL_DURATION("KeywordEnrollPreRollDuration", Type.INTEGER),
	KEYWORD_ENROLL_POSTROLL_DURATION("KeywordEnrollPostRollDuration", Type.INTEGER),
	KEYWORD_DURATION("KeywordDuration", Type.INTEGER),
	
	DEFAULT_ANTISPOOF_ENABLED("DefaultAntispoofEnabled", Type.BOOLEAN),
	DEFAULT_ANTISPOOF_THRESHOLD("DefaultAntispoofThreshold", Type.FLOAT),
	DEFAULT_TRAINING_SNR_THRESHOLD("DefaultTrainingSnrThreshold", Type.INTEGER),
	DEFAULT_TRAINING_TIMEOUT("DefaultTrainingTimeout", Type.INTEGER),
	TRAINING_POSTROLL_PADDING("TrainingPostRollPadding", Type.INTEGER),
	
	PREROLL_DURATION("PreRollDuration", Type.INTEGER),
	
	OPAQUE_CONFIG_VERSION("OpaqueConfigVersion", Type.INTEGER),

	;
	
	/**
	 * The only key text a constant has; getValue, getName, getKey and b all return it unchanged.
	 */
	private final String mValue;
	private final Type mType;
	
	LegacyConfigurationKey(String value, Type type) {
		mValue = value;
		mType = type;
	}
	
	public static LegacyConfigurationKey fromValue(String value){
		
		// The scan follows declaration order and uses equalsIgnoreCase, so "histbufferduration"
		// yields HIST_BUFFER_DURATION. A null value never matches, because equalsIgnoreCase
		// returns false for null.
		for(LegacyConfigurationKey key : values()){
			if(key.mValue.equalsIgnoreCase(value)){
				return key;
			}
		}
		
		return UNKNOWN;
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
