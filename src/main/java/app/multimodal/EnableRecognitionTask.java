/*
 * Carries one enable request, including its model descriptor, for running on the service's
 * handler; it calls the RecognitionController and starts ReenableWakewordService when that call
 * returns true.
 */
package app.multimodal;

import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.sysalix.voice.activation.engineservice.ReenableWakewordService;
import com.sysalix.voice.activation.multimodal.MultiModalRecognitionService;

import aidl.ResultCallback;

public class EnableRecognitionTask implements Runnable
{
  public final MultiModalRecognitionService service;
  public final String clientId;
  public final Bundle params;
  public final ParcelFileDescriptor descriptor;
  public final ResultCallback callback;

  public EnableRecognitionTask( MultiModalRecognitionService service, String clientId,
      Bundle params, ParcelFileDescriptor descriptor, ResultCallback callback )
  {
    super();
    this.service = service;
    this.clientId = clientId;
    this.params = params;
    this.descriptor = descriptor;
    this.callback = callback;
  }

  @Override
  public void run()
  {
    RecognitionController manager = MultiModalRecognitionService.getManager( service );
    // enableRecognition returns false on permission, parameter or model-parse failures and true
    // once the model has been passed to loadModel, whether or not the pipeline accepted it, so the
    // re-enable service starts in every case that reached loading.
    boolean needReenable = manager.enableRecognition( clientId, params, descriptor, callback );
    if( needReenable )
    {
      Intent start = ReenableWakewordService.createStartIntent();
      service.startService( start );
    }
  }
}
