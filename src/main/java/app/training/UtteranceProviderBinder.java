/*
 * Binder entry points for other apps. Each call looks up the caller's package, applies the caller
 * and record-audio checks unless the caller is this app itself, and then hands the request to a
 * static handler on UtteranceProviderService.
 */
package app.training;

import log.QvaLog;

import android.os.Bundle;

import com.sysalix.voice.activation.engineservice.UtteranceProviderService;

import aidl.UtteranceProviderStub;
import aidl.UtteranceReceiverCallback;
import aidl.ResultCallback;

public class UtteranceProviderBinder extends UtteranceProviderStub
{
  public final UtteranceProviderService service;
  
  public UtteranceProviderBinder(UtteranceProviderService service)
  {
    this.service = service;
  }
  
  @Override
  public void registerCallback(ResultCallback listener, Bundle params)
  {
    String packageName = UtteranceProviderService.getCallerPackage();
    // Calls from this app's own package skip both checks; for any other caller the enforce methods
    // run before any work is done.
    if (!packageName.equals(service.getPackageName()))
    {
      PermissionChecks.enforceCallerIsValid();
      PermissionChecks.enforceRecordAudioPermission();
    }
    
    UtteranceProviderService.handleStartUtteranceStream(service, listener, params);
  }
  
  @Override
  public void startUtterance(UtteranceReceiverCallback callback, Bundle params)
  {
    QvaLog.beginTrace("RegisterAudioReceiverCallback");
    
    String packageName = UtteranceProviderService.getCallerPackage();
    if (!packageName.equals(service.getPackageName()))
    {
      PermissionChecks.enforceCallerIsValid();
      PermissionChecks.enforceRecordAudioPermission();
    }
    
    UtteranceProviderService.handleStartRecognition(service, callback, params);
    
    QvaLog.endTrace();
  }
}
