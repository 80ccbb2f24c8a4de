package com.sysalix.voice.activation.configuration;

/**
 * Holds the priority a configuration source is merged with.
 */
public class ModelSelector {

    public enum Priority {
        IGNORE, LOW, MIDDLE, HIGH;

        /**
         * Returns a new array on each call, ordered from IGNORE to HIGH.
         */
        public static Priority[] getAllPriorities() {
          return new Priority[] { IGNORE, LOW, MIDDLE, HIGH };
        }
    }
}
