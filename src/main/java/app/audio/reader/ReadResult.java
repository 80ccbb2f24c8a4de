/*
 * Carries one read: the shared backing array with the offset and length of valid bytes, the frame
 * flag, and the cancelled and finished flags. The first constructor derives finished from the
 * flag's isEnd, and the second takes it explicitly. The boolean constructor builds an empty NONE
 * result and then sets cancelled.
 */
package app.audio.reader;

import com.sysalix.voice.activation.algorithm.FrameFlag;

public final class ReadResult {

  public final byte[] bytes;
  /**
   * 从哪儿开始读
   */
  public final int    offset;
  /**
   * 读取有效数据长度
   */
  public final int    length;
  /**
   * 帧类别
   */
  public final FrameFlag frameFlag;
  /**
   * 是否被取消
   */
  public       boolean cancelled;
  /**
   * 是否已结束
   */
  public       boolean finished;

  public ReadResult(final byte[] bytes, final int offset, final int length, final FrameFlag frameFlag) {
    this.bytes = bytes;
    this.offset = offset;
    this.length = length;
    this.frameFlag = frameFlag;
    this.finished = frameFlag.isEnd();
  }

  public ReadResult(final byte[] bytes, final int offset, final int length, final FrameFlag frameFlag, final boolean finished) {
    this.bytes = bytes;
    this.offset = offset;
    this.length = length;
    this.frameFlag = frameFlag;
    this.finished = finished;
  }

  public ReadResult(boolean cancelled) {
    this(new byte[0], 0, 0, FrameFlag.FRAME_TYPE_NONE);
    this.cancelled = cancelled;
  }

  public byte[] getBytes() {
    return bytes;
  }

  public FrameFlag getFrameFlag() {
    return frameFlag;
  }

  /**
   * Clamps length to what the array holds past offset: with an array of 100, offset 80 and length
   * 40, the result is 20. A cancelled result gives 0.
   */
  public int getAvailableLength() {
    return Math.min(bytes.length - offset, length);
  }

  public int getOffset() {
    return offset;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public boolean isFinished() {
    return finished;
  }

  @Override
  public String toString() {
    return "ReadResult{" +
      "mBytes.length=" + bytes.length +
      ", mOffset=" + offset +
      ", mLength=" + length +
      ", mFrameFlag=" + frameFlag +
      ", mCancelled=" + cancelled +
      ", mFinished=" + finished +
      '}';
  }
}
