/*
 * Carries one disable request so it can be posted to the service's handler, where it passes client
 * id, parameters and callback to the service's RecognitionController.
 */
package app.multimodal;

import android.os.Bundle;

import com.sysalix.voice.activation.multimodal.MultiModalRecognitionService;

import aidl.ResultCallback;

public class DisableRecognitionTask implements Runnable
{
  public final MultiModalRecognitionService service;
  public final String clientId;
  public final Bundle params;
  public final ResultCallback callback;

  public DisableRecognitionTask( MultiModalRecognitionService service, String clientId,
      Bundle params, ResultCallback callback )
  {
    super();
    this.service = service;
    this.clientId = clientId;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public void run()
  {
    // The controller is looked up when the task runs, not when it is built.
    RecognitionController manager = MultiModalRecognitionService.getManager( service );
    manager.disableRecognition( clientId, params, callback );
  }
}
