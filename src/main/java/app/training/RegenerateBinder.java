package app.training;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.sysalix.voice.activation.engineservice.RegenerateRenvaRelService;

import aidl.GenerateRenvaRelCallback;
import aidl.RegenerateRenvaRelServiceStub;
import aidl.ResultCallback;

/**
 * Every entry point checks the caller and then hands off to an async service call, so binder calls
 * return without waiting.
 */
public class RegenerateBinder extends RegenerateRenvaRelServiceStub
{
  public final RegenerateRenvaRelService service;

  public RegenerateBinder(RegenerateRenvaRelService regenerateRenvaRelService)
  {
    this.service = regenerateRenvaRelService;
  }

  @Override
  public void regenerateFromDescriptor(ParcelFileDescriptor descriptor, ResultCallback callback, Bundle bundle)
    throws RemoteException
  {
    PermissionChecks.enforceCallerIsValid();
    RegenerateRenvaRelService.loadRenvaRelAsync(this.service, descriptor, callback, bundle);
  }

  @Override
  public void regenerateModel(GenerateRenvaRelCallback callback, Bundle bundle)
    throws RemoteException
  {
    PermissionChecks.enforceCallerIsValid();
    RegenerateRenvaRelService.generateRenvaRelAsync(this.service, callback, bundle);
  }

  @Override
  public void regenerateWithCallback(ResultCallback callback, Bundle bundle)
    throws RemoteException
  {
    PermissionChecks.enforceCallerIsValid();
    RegenerateRenvaRelService.checkRecordingsAsync(this.service, callback, bundle);
  }

  @Override
  public void resume(Bundle bundle)
    throws RemoteException
  {
    PermissionChecks.enforceCallerIsValid();
    // resume ends the session.
    RegenerateRenvaRelService.endSessionAsync(this.service, bundle);
  }

  @Override
  public void start(Bundle bundle)
  {
    PermissionChecks.enforceCallerIsValid();
    // start enrolls a keyword.
    RegenerateRenvaRelService.enrollKeywordAsync(this.service, bundle);
  }

  @Override
  public void stop(Bundle bundle)
    throws RemoteException
  {
    PermissionChecks.enforceCallerIsValid();
    // stop adds recordings.
    RegenerateRenvaRelService.addRecordingsAsync(this.service, bundle);
  }

  @Override
  public void pause(Bundle bundle)
    throws RemoteException
  {
    PermissionChecks.enforceCallerIsValid();
    // pause aborts the session.
    RegenerateRenvaRelService.abortSessionAsync(this.service, bundle);
  }
}
