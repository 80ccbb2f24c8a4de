/*
 * Reacts to package broadcasts for voice activation clients. When a package is removed or its data
 * is cleared, and not as part of an update, onPackageChanged finds the client group owning it. It
 * turns off and deletes that group's sound models in some cases, then either turns off and deletes
 * the whole group or removes only that client from the model store. Afterwards some broadcasts are
 * forwarded as a state string to apps that declare a receiver for packageChangedIntent, one
 * explicit intent per matching receiver.
 */
package com.sysalix.voice.activation.receiver;

import log.QvaLog;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;

import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import engine.ActivationServices;

import java.util.List;
import java.util.Map;

import voice.client.ClientConfig;
import voice.client.ClientGroup;

import app.renrilin.RenvaRelKey;

public final class PackageChangedReceiver extends BroadcastReceiver {
  public static final Intent packageChangedIntent = new Intent("com.sysalix.voice.activation.action.PACKAGE_CHANGED");

  /**
   * Private, so instances are made only by registerPackageReceiver.
   */
  private PackageChangedReceiver() {}

  /**
   * Only two states come out. ACTION_PACKAGE_ADDED without EXTRA_REPLACING gives INSTALLED, and
   * ACTION_PACKAGE_DATA_CLEARED gives DATA_CLEARED. An update install, ACTION_PACKAGE_REMOVED and
   * any other action give null, which callers treat as nothing to send.
   */
  public static String getPackageState(Intent intent) {
    if (intent.getAction() == null) {
      return null;
    }

    String state = null;
    switch (intent.getAction()) {
      case Intent.ACTION_PACKAGE_ADDED:
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
          break;
        }
        state = "INSTALLED";
        break;
      case Intent.ACTION_PACKAGE_DATA_CLEARED:
        state = "DATA_CLEARED";
        break;
    }
    return state;
  }

  /**
   * Returns a raw list of ResolveInfo for components declaring packageChangedIntent's action, or
   * null when no PackageManager is available.
   */
  public static List queryPackageReceivers() {
    PackageManager manager = ActivationServices.getPackageManager();
    if (manager != null) {
      return manager.queryBroadcastReceivers(packageChangedIntent, 0);
    }
    return null;
  }

  public static void registerPackageReceiver(Context context) {
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
    filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
    filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    // Package broadcasts carry a package: URI, so without this scheme the filter would match none
    // of them.
    filter.addDataScheme("package");
    context.registerReceiver(new PackageChangedReceiver(), filter);
  }

  public static void onPackageChanged(Intent intent) {
    Uri data = intent.getData();
    if (data == null) {
      return;
    }

    // For a URI such as package:a.b this yields a.b.
    String packageName = data.getSchemeSpecificPart();
    ClientGroup clientGroup = ActivationServices.getSettings().findGroupByClient(packageName);
    if (clientGroup == null) {
      return;
    }

    final ClientConfig softwareConfig = clientGroup.getPreferredClient();

    // && binds tighter than ||, so models are removed when the package is the preferred client, or
    // when it equals the group name even with no preferred client.
    if (softwareConfig != null && softwareConfig.getPackageName().equals(packageName)
        || clientGroup.getGroupName().equals(packageName)) {
      Map<?, BigRenvaRel> bigsmMap = ActivationServices.getSettings().getSoundModels(clientGroup.getGroupName());
      if (bigsmMap != null && bigsmMap.size() > 0) {
        for (BigRenvaRel bigSm : bigsmMap.values()) {
          removeRenvaRelIfUninstalled(bigSm.getRenvaRelKey());
        }
      }
    }

    // A group the dispatcher still holds is turned off and deleted. Otherwise the model store
    // handles the change.
    if (ActivationServices.getDispatcher().hasPlatformKey(clientGroup.getGroupName())) {
      ActivationServices.getRecognitionHost().turnOff(clientGroup);
      ActivationServices.getModelUpdater().deleteGroup(clientGroup);
    } else {
      ActivationServices.getModelStore().removeClient(clientGroup.getGroupName(), packageName);
    }
  }

  /**
   * Broadcast a voice activation package state change to the receivers of the specified UID,
   * or to all receivers when the UID is 0. {@link Process#INVALID_UID} is ignored.
   * @param context The context in which the registered receiver exists.
   * @param uid UID of the application to be received, or 0 for all
   * @param state package state information
   */
  public static void broadcastPackageState(Context context, int uid, String state) {
    if (uid == Process.INVALID_UID) {
      return;
    }
    List receivers = queryPackageReceivers();
    if (receivers == null) return;
    for (Object obj : receivers) {
      ResolveInfo info = (ResolveInfo) obj;
      // With uid 0 every receiver passes; otherwise only receivers whose app has that uid get the
      // intent.
      if (uid != 0 && info.activityInfo.applicationInfo.uid != uid) continue;
      Intent intent = new Intent(packageChangedIntent);
      intent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
      intent.putExtra("EXTRA_STATE", state);
      // EXTRA_UID is added only for a positive uid, so broadcasts to all receivers carry no uid.
      if (uid > 0) intent.putExtra("EXTRA_UID", uid);
      context.sendBroadcast(intent);
    }
  }

  public static void notifyPackageState(Context context, Intent intent) {
    if (intent == null) return;
    String state = getPackageState(intent);
    if (state == null) {
      return;
    }
    // An intent without EXTRA_UID yields INVALID_UID, which broadcastPackageState drops.
    int uid = intent.getIntExtra(Intent.EXTRA_UID, Process.INVALID_UID);
    broadcastPackageState(context, uid, state);
  }

  public static void notifyMicrophonePermissionNeeded(Context context) {
    broadcastPackageState(context, 0, "MICROPHONE_PERMISSION_NEEDED");
  }

  /**
   * Deletion depends on turnOff succeeding; a failed turnOff leaves the model in the store.
   */
  public static void removeRenvaRelIfUninstalled(RenvaRelKey sm) {
    if (ActivationServices.getAudioPipeline().turnOff(sm).isSuccess()) {
      ActivationServices.getModelStore().deleteModel(sm);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null) {
      return;
    }

    final String action  = intent.getAction();
    if (action == null) {
      return;
    }
    final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
    QvaLog.logNotice("action=" + action + ", replacing=" + replacing);
    switch (action) {
      case Intent.ACTION_PACKAGE_REMOVED:
      case Intent.ACTION_PACKAGE_DATA_CLEARED:
        // An update sends removal with EXTRA_REPLACING set; skipping it keeps the client's models
        // across the update.
        if (!replacing) {
          onPackageChanged(intent);
        }
    }
    // Runs for every action. For ACTION_PACKAGE_REMOVED getPackageState returns null, so a removal
    // only cleans up and sends nothing.
    notifyPackageState(context, intent);
  }
}
