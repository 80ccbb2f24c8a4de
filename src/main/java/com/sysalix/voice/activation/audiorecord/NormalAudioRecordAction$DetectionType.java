package com.sysalix.voice.activation.audiorecord;

/**
 * Set by the NormalAudioRecordAction constructor used. UNKNOWN is never assigned there.
 */
enum NormalAudioRecordAction$DetectionType {
   UNKNOWN,
   EPD,
   VAD;
}
