package com.sysalix.voice.activation.audiorecord;

/**
 * Lifecycle: IDLE to INIT in initRecording, to RECORDING in startRecording, back to IDLE in
 * stopRecording.
 */
enum HotwordCapturer$State {
   IDLE,
   INIT,
   RECORDING;
}
