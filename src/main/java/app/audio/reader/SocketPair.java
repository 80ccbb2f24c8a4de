/*
 * Wraps a connected pair of descriptors from createReliableSocketPair, exposing index 0 as the
 * read end and index 1 as the write end. If creation fails, the array stays null and both getters
 * return null. close closes the ends and then nulls the array, so later calls do nothing.
 */
package app.audio.reader;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

public final class SocketPair {

  public ParcelFileDescriptor[] sockets;

  public SocketPair() {
    try {
      sockets = ParcelFileDescriptor.createReliableSocketPair();
    } catch (IOException e) {
      // Noop.
    }
  }

  public void close() {
    if (sockets == null) {
      return;
    }
    try {
      if (sockets[0] != null) {
        sockets[0].close();
      }
      if (sockets[1] != null) {
        sockets[1].close();
      }
    } catch (IOException e) {
      // Noop.
    } finally {
      sockets = null;
    }
  }

  public ParcelFileDescriptor getReadDescriptor() {
    if (sockets != null && sockets[0] != null) {
      return sockets[0];
    }
    return null;
  }

  public ParcelFileDescriptor getWriteDescriptor() {
    if (sockets != null && sockets[1] != null) {
      return sockets[1];
    }
    return null;
  }
}
