/*
 * Contract that AudioBuffer.readFrame relies on: it waits on isReadable, read returns a
 * ReadResult, release returns the reader slot, and remainingBytes clamps at zero.
 */
package app.audio.reader;

public interface FrameReader {

  static int remainingBytes(int bytes, int start) {
    return Math.max((bytes - start), 0);
  }

  boolean isReadable(int length);

  int getReadPosition();

  int getFinishEnd();

  ReadResult read();

  void release();

}
