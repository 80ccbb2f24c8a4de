package com.sysalix.voice.activation.configuration;

public enum ModelSelector$Priority {
    IGNORE, LOW, MIDDLE, HIGH;

    /**
     * Returns a new array on each call, ordered from IGNORE to HIGH.
     */
    public static ModelSelector$Priority[] getAllPriorities() {
      return new ModelSelector$Priority[] { IGNORE, LOW, MIDDLE, HIGH };
    }
}
