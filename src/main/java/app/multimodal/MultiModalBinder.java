/*
 * Implements the multimodal recognition binder calls. Each call first checks the caller and takes
 * the calling package as the client id. recognize also requires record-audio permission and posts
 * an EnableRecognitionTask, prepareRecognition posts a DisableRecognitionTask, and
 * isRecognitionAvailable asks the controller directly on the calling thread and returns its
 * answer.
 */
package app.multimodal;

import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import com.sysalix.voice.activation.multimodal.MultiModalRecognitionService;

import aidl.MultiModalRecognitionStub;
import aidl.ResultCallback;

import app.training.PermissionChecks;

import log.QvaLog;

public class MultiModalBinder extends MultiModalRecognitionStub
{
  public final MultiModalRecognitionService service;

  public MultiModalBinder( MultiModalRecognitionService service )
  {
    super();
    this.service = service;
  }

  @Override
  public void recognize( ParcelFileDescriptor descriptor, Bundle params,
      ResultCallback resultCallback )
  {
    PermissionChecks.enforceCallerIsValid();
    PermissionChecks.enforceRecordAudioPermission();

    // The client id is captured here and stored in the task, so the later run on the handler uses
    // this caller's id.
    String clientId = MultiModalRecognitionService.getCallingPackage();

    QvaLog.logProgress( "enableMultiModalRecognition" );
    EnableRecognitionTask task = new EnableRecognitionTask( service, clientId, params, descriptor,
        resultCallback );
    Handler handler = MultiModalRecognitionService.getHandler( service );
    handler.post( task );
  }

  @Override
  public boolean isRecognitionAvailable( Bundle params )
  {
    PermissionChecks.enforceCallerIsValid();

    String clientId = MultiModalRecognitionService.getCallingPackage();
    boolean isRecognitionEnabled = MultiModalRecognitionService.getManager( service )
        .isRecognitionEnabled( clientId, params );

    return isRecognitionEnabled;
  }

  @Override
  public void prepareRecognition( Bundle params, ResultCallback resultCallback )
  {
    PermissionChecks.enforceCallerIsValid();

    String clientId = MultiModalRecognitionService.getCallingPackage();

    QvaLog.logProgress( "disableMultiModalRecognition" );
    // This call posts a disable task, matching the disable marker logged above, and returns before
    // the work is done; the result arrives through resultCallback.
    DisableRecognitionTask task = new DisableRecognitionTask( service, clientId, params,
        resultCallback );
    MultiModalRecognitionService.getHandler( service ).post( task );
  }
}
