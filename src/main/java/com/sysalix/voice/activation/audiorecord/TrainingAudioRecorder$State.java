package com.sysalix.voice.activation.audiorecord;

/**
 * Declaration order is the lifecycle order: uninitialized, initialized, recording, stopped.
 */
public enum TrainingAudioRecorder$State {
   UNINITIALIZED,
   INITIALIZED,
   START_RECORDING,
   STOP_RECORDING;
}
