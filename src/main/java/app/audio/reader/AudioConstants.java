/*
 * Fixed sizes for 16-bit PCM, where sample counts become bytes through 16 / 8: a 640-sample frame
 * is 1280 bytes and a 1920-sample chunk is 3840 bytes.
 */
package app.audio.reader;

public abstract class AudioConstants {

  public static int getScaledByteRate() {
    // 32000 * 16 / 8 = 64000.
    return getByteRate() * 16 / 8;
  }

  public static int getByteRate() {
    return 32000;
  }

  /**
   * 每次分片包
   */
  public static int getChunkBytes() {
    return 16 * getChunkSamples() / 8;
  }

  public static int getChunkSamples() {
    return 1920;
  }


  /**
   * 每次分片包
   */
  public static int getShortFrameBytes() {
    return 16 * getShortFrameSamples() / 8;
  }

  public static int getShortFrameSamples() {
    return 640;
  }

  /**
   * 每次分片包
   */
  public static int getFrameBytes() {
    return 16 * getFrameSamples() / 8;
  }

  public static int getFrameSamples() {
    return 640;
  }

  public static int getBufferSizeForMillis(final int maxUtteranceLengthInMs) {
    // Integer division drops partial seconds: 2500 ms gives (2 + 8) * 32000 = 320000 bytes.
    return ((maxUtteranceLengthInMs / 1000) + 8) * getByteRate();
  }

  public static int getBlockSamples() {
    return 32;
  }
}
