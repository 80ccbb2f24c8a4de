/*
 * Holds a version number, a length and a ByteBuffer in final fields set once by the constructor;
 * nothing checks the length against the buffer's size.
 */
package app.renrilin;

import java.nio.ByteBuffer;

public final class RenvaRelBuffer {

  public final int version;
  public final int length;
  public final ByteBuffer buffer;

  public RenvaRelBuffer(int version, int length, ByteBuffer buffer) {
    this.version = version;
    this.length = length;
    this.buffer = buffer;
  }

  public ByteBuffer getBuffer() {
    return buffer;
  }

  public int getVersion() {
    return version;
  }

  public int getLength() {
    return length;
  }
}
