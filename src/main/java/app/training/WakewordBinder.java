/*
 * Binder endpoint for turning wakeword recognition on and off, where every call first checks the
 * caller. isEnabled answers at once on the binder thread: it looks up the caller's group by
 * package name and returns false when there is none. Enable and disable are wrapped in tasks and
 * posted to the service's handler, so they run later on that handler's thread. Enable also
 * requires record-audio permission.
 */
package app.training;

import log.QvaLog;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.sysalix.voice.activation.engineservice.WakewordToggleService;

import aidl.ResultCallback;
import aidl.WakewordToggleStub;
import voice.client.ClientGroup;

public class WakewordBinder extends WakewordToggleStub
{
  public final WakewordToggleService service;

  public WakewordBinder(WakewordToggleService wakewordToggleService)
  {
    this.service = wakewordToggleService;
  }

  public WakewordBinder(WakewordToggleService wakewordToggleService, WakewordServiceBase tag)
  {
    this(wakewordToggleService);
  }

  @Override
  public boolean isEnabled(Bundle bundle)
  {
    PermissionChecks.enforceCallerIsValid();
    String packageName = WakewordToggleService.callerPackageName();
    ClientGroup clientGroup = WakewordToggleService.getClientRegistry(this.service).getGroup(packageName);
    if (clientGroup == null)
      return false;
    return WakewordToggleService.callIsRecognitionEnabled(this.service, clientGroup, bundle);
  }

  @Override
  public void disableWakeword(Bundle bundle, ResultCallback callback)
  {
    PermissionChecks.enforceCallerIsValid();
    String packageName = WakewordToggleService.callerPackageName();
    QvaLog.logProgress("disableWakewordRecognition");
    // The caller's package name is taken here, before posting, and carried into the task.
    WakewordToggleTask task = new WakewordToggleTask(this.service, packageName, bundle, callback);
    WakewordToggleService.getHandler(this.service).post(task);
  }

  @Override
  public void enableWakeword(Bundle bundle, ParcelFileDescriptor descriptor, ResultCallback callback)
  {
    PermissionChecks.enforceCallerIsValid();
    PermissionChecks.enforceRecordAudioPermission();
    String packageName = WakewordToggleService.callerPackageName();
    QvaLog.logProgress("enableWakewordRecognition");
    // The descriptor is passed to the task unread, together with the caller's package name in
    // place of a keyword.
    EnableWakewordTask task = new EnableWakewordTask(this.service, packageName, bundle, descriptor, callback);
    WakewordToggleService.getHandler(this.service).post(task);
  }
}
