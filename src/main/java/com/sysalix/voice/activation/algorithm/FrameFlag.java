/*
 * Marks where a frame sits within a stream of frames; isEnd treats only TAIL and ONE_SHOT frames
 * as ending frames.
 */
package com.sysalix.voice.activation.algorithm;

public enum FrameFlag {
    FRAME_TYPE_NONE,
    FRAME_TYPE_HEAD,
    FRAME_TYPE_MIDDLE,
    FRAME_TYPE_TAIL,
    FRAME_TYPE_ONE_SHOT;

    public static FrameFlag[] allFlags() {
        return new FrameFlag[]{FRAME_TYPE_NONE, FRAME_TYPE_HEAD, FRAME_TYPE_MIDDLE, FRAME_TYPE_TAIL, FRAME_TYPE_ONE_SHOT};
    }

    public boolean isEnd() {
        return this == FRAME_TYPE_TAIL || this == FRAME_TYPE_ONE_SHOT;
    }
}
