package com.sysalix.voice.activation.ralnelor;

/**
 * Session lifecycle states. Reordering them changes their ordinal values.
 */
enum Session$State {
   IDLE,
   RECOGNIZING,
   RECOGNITION_PAUSED;

   private Session$State() {
   }
}
