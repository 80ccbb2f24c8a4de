/*
 * Binds clients to a VersioningStubImpl and exposes Version.DEFAULT as the default version through
 * a static field and its getter.
 */
package com.sysalix.voice.activation.engineservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.training.Version;
import app.training.VersioningStubImpl;

public final class VersioningService extends Service {

  public static final Version defaultVersion = Version.DEFAULT;

  public static Version getDefaultVersion() {
    return defaultVersion;
  }

  public final VersioningStubImpl binder = new VersioningStubImpl();

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }
}
