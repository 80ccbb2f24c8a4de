/*
 * Binder endpoint for model regeneration. Each of its seven calls checks the caller with
 * PermissionChecks and then forwards its arguments, together with the owning service, to one
 * static handler of that service. The calls do not map to handlers by name: start enrolls a
 * keyword, stop adds recordings, pause aborts the session, resume ends it, and regenerate checks
 * recordings.
 */
package app.training;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.sysalix.voice.activation.engineservice.RegenerateRenvaRelService;

import aidl.GenerateRenvaRelCallback;
import aidl.RegenerateRenvaRelServiceStub;
import aidl.ResultCallback;

/**
 * Every entry point checks the caller and then hands off to the service's handler, which runs on
 * the binder thread.
 */
public class RegenerateBinder extends RegenerateRenvaRelServiceStub
{
  public final RegenerateRenvaRelService service;

  public RegenerateBinder(RegenerateRenvaRelService regenerateRenvaRelService)
  {
    this.service = regenerateRenvaRelService;
  }

  @Override
  public void regenerateFromFile(ParcelFileDescriptor descriptor, ResultCallback callback, Bundle bundle)
    throws RemoteException
  {
    PermissionChecks.enforceCallerIsValid();
    // Loads an existing model from the descriptor, whereas regenerateModel generates one and
    // reports through a GenerateRenvaRelCallback.
    RegenerateRenvaRelService.handleLoadRenvaRel(this.service, descriptor, callback, bundle);
  }

  @Override
  public void regenerateModel(GenerateRenvaRelCallback callback, Bundle bundle)
    throws RemoteException
  {
    PermissionChecks.enforceCallerIsValid();
    RegenerateRenvaRelService.handleGenerateRenvaRel(this.service, callback, bundle);
  }

  @Override
  public void regenerate(ResultCallback callback, Bundle bundle)
    throws RemoteException
  {
    PermissionChecks.enforceCallerIsValid();
    RegenerateRenvaRelService.handleCheckRecordings(this.service, callback, bundle);
  }

  @Override
  public void resume(Bundle bundle)
    throws RemoteException
  {
    PermissionChecks.enforceCallerIsValid();
    RegenerateRenvaRelService.handleEndSession(this.service, bundle);
  }

  @Override
  public void start(Bundle bundle)
  {
    PermissionChecks.enforceCallerIsValid();
    RegenerateRenvaRelService.handleEnrollKeyword(this.service, bundle);
  }

  @Override
  public void stop(Bundle bundle)
    throws RemoteException
  {
    PermissionChecks.enforceCallerIsValid();
    RegenerateRenvaRelService.handleAddRecordings(this.service, bundle);
  }

  @Override
  public void pause(Bundle bundle)
    throws RemoteException
  {
    PermissionChecks.enforceCallerIsValid();
    RegenerateRenvaRelService.handleAbortSession(this.service, bundle);
  }
}
