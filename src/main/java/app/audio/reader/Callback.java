/*
 * Declares a single no-argument onEvent callback for implementers to supply.
 */
package app.audio.reader;

public interface Callback {
  /**
   * 回调方法
   */
  void onEvent();
}
