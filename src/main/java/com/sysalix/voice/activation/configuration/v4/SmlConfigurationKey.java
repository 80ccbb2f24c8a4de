/*
 * Names each training-library setting by its dotted configuration key and declared value type for
 * ConfigQuery callers. The constants fall into three groups by key prefix: Training, ADA and EPD.
 * Each accessor returns the key string unchanged, so the constant is just a typed handle on that
 * string.
 */
package com.sysalix.voice.activation.configuration.v4;

import com.sysalix.voice.activation.xmlhelper.Type;

import app.config.ConfigQuery;

/**
 * Keys of the training (enrollment) library, read from the "sml_pdk" category.
 */
public enum SmlConfigurationKey implements ConfigQuery {

	/**
	 * Training keys mix underscores with run-together words, as in numguardframesforepd; since the
	 * string is returned verbatim, its exact spelling is the key.
	 */
	TRAINING_NUMGUARDFRAMESFOREPD("Training.numguardframesforepd", Type.INTEGER),
	TRAINING_PADDING_TYPE("Training.padding_type", Type.INTEGER),
	TRAINING_B_ENABLE_EPD_FOR_UV_72("Training.b_enable_epd_for_uv_72", Type.BOOLEAN),
	TRAINING_FIRSTSTAGE_EPD_ENABLE("Training.firststage_epd_enable", Type.BOOLEAN),
	TRAINING_NUMGUARDFRAMES_FOR_FIRSTSTAGE_EPD("Training.numguardframes_for_firststage_epd", Type.INTEGER),
	TRAINING_CHECK_CHOPPED("Training.check_chopped", Type.BOOLEAN),
	TRAINING_CHOPPING_FRAME_THRESHOLD("Training.chopping_frame_threshold", Type.INTEGER),
	TRAINING_CHECK_CLIPPED("Training.check_clipped", Type.BOOLEAN),
	TRAINING_N_CLIPPING_THRESHOLD("Training.n_clipping_threshold", Type.INTEGER),
	TRAINING_CLIPPING_RATIO_THRESHOLD("Training.clipping_ratio_threshold", Type.FLOAT),
	TRAINING_ENABLE_ZERO_PROCESSING_FOR_PDKXS("Training.enable_zero_processing_for_pdkxs", Type.BOOLEAN),
	TRAINING_N_ZEROS_PADDING_FRAMES("Training.n_zeros_padding_frames", Type.INTEGER),
	TRAINING_PCM_NORMALIZATION("Training.pcm_normalization", Type.BOOLEAN),
	TRAINING_SNR_THRESHOLD_FOR_NOISY_SAMPLES("Training.snr_threshold_for_noisy_samples", Type.FLOAT),

	/**
	 * In the ADA group the enable flags are BOOLEAN, num_clean_repetition is INTEGER,
	 * noise_snr_vop is FLOAT, and noise_type_vop and the four noise entries are STRING.
	 */
	ADA_ENABLE("ADA.enable", Type.BOOLEAN),
	ADA_ENABLE_LEVEL("ADA.enable_level", Type.BOOLEAN),
	ADA_ENABLE_PITCH("ADA.enable_pitch", Type.BOOLEAN),
	ADA_ENABLE_REVERB("ADA.enable_reverb", Type.BOOLEAN),
	ADA_ENABLE_TEMPO("ADA.enable_tempo", Type.BOOLEAN),
	ADA_NUM_CLEAN_REPETITION("ADA.num_clean_repetition", Type.INTEGER),
	ADA_NOISE_SNR_VOP("ADA.noise_snr_vop", Type.FLOAT),
	ADA_NOISE_TYPE_VOP("ADA.noise_type_vop", Type.STRING),
	ADA_CAR_NOISE("ADA.car_noise", Type.STRING),
	ADA_MUSIC_NOISE("ADA.music_noise", Type.STRING),
	ADA_PARTY_NOISE("ADA.party_noise", Type.STRING),
	ADA_RADIO_NOISE("ADA.radio_noise", Type.STRING),

	/**
	 * These fifteen EPD constants repeat the EPDConfigurationKey entries with identical strings
	 * and types, so changing one without the other makes the two enums disagree on the same key.
	 */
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
	 * The lone semicolon ends the constant list; new keys go above it with a string and a Type.
	 */
	;

	private final String mValue;
	private final Type mType;

	SmlConfigurationKey(String value, Type type) {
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

	/**
	 * b returns the same key string as getValue, getName and getKey.
	 */
	@Override
	public String b() {
		return mValue;
	}
}
