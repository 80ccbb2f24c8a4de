/*
 * Holds the arguments of an enable-wakeword request so the work can be posted to a handler. When
 * the handler runs it, run passes them unchanged to the toggle service's static enable call.
 */
package app.training;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.sysalix.voice.activation.engineservice.WakewordToggleService;

import aidl.ResultCallback;

public class EnableWakewordTask  implements Runnable
{
  public final WakewordToggleService service;
  /**
   * WakewordBinder fills this with the caller's package name, not with a spoken keyword.
   */
  public final String keyword;
  public final Bundle options;
  public final ParcelFileDescriptor descriptor;
  public final ResultCallback callback;

  public EnableWakewordTask(WakewordToggleService wakewordToggleService, String keyword, Bundle options, ParcelFileDescriptor descriptor, ResultCallback callback)
  {
    this.service = wakewordToggleService;
    this.keyword = keyword;
    this.options = options;
    this.descriptor = descriptor;
    this.callback = callback;
  }

  @Override
  public void run()
  {
    WakewordToggleService.callEnableRecognition(this.service, this.keyword, this.options, this.descriptor, this.callback);
  }
}
