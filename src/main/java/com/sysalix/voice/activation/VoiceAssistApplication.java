/*
 * Runs once at process start and first checks that the app's own package resolves when package
 * lookup is limited to system packages, killing its own process if it does not. When the check
 * passes, it initializes the activation services, then starts or stops the foreground service
 * depending on a device check, and finally syncs the stored microphone-permission flag. That sync
 * runs only on API 30 and above, and it raises the permission-needed notice once when a previously
 * granted permission is found missing.
 */
package com.sysalix.voice.activation;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sysalix.voice.activation.engineservice.ForegroundService;
import com.sysalix.voice.activation.receiver.PackageChangedReceiver;

import engine.ActivationServices;

import permission.PermissionHelper;

import app.training.PrefsStore;

public final class VoiceAssistApplication extends Application
{
    /**
     * A held permission sets the flag to true. A missing permission clears the flag and notifies
     * only if the flag was still true, so repeated calls without the permission notify once until
     * the flag is set again. If the permission is missing and the flag is already false, nothing
     * changes.
     */
    public final void updateMicPermissionFlag(final Context context) {
        if (Build.VERSION.SDK_INT >= 30) {
            final PrefsStore prefsStore = ActivationServices.getPreferenceStore();
            if (PermissionHelper.hasPermissions(context)) {
                prefsStore.setMicPermissionGranted(true);
            }
            else if (prefsStore.isMicPermissionGranted()) {
                prefsStore.setMicPermissionGranted(false);
                PackageChangedReceiver.notifyMicrophonePermissionNeeded(context);
            }
        }
    }
    
    /**
     * Returns true when getPackageInfo finds this package under the system-only match flag, and
     * false when it throws NameNotFoundException.
     */
    public final boolean isPackageValid() {
        try {
            // 1048576 is PackageManager.MATCH_SYSTEM_ONLY
            this.getPackageManager().getPackageInfo(this.getPackageName(), 1048576);
            return true;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }
    
    @Override
    public void onCreate() 
    {
        super.onCreate();
        final Context applicationContext = this.getApplicationContext();
        if (this.isPackageValid()) 
        {
            // This must come before updateMicPermissionFlag, which reads its preference store
            // through ActivationServices.
            ActivationServices.init(applicationContext);
            if (ForegroundService.isProblemDevice()) 
            {
                ForegroundService.startAlwaysOn();
            }
            else 
            {
                ForegroundService.stopForeground2();
            }
            
            this.updateMicPermissionFlag(applicationContext);
        }
        else 
        {
        	 // When the package check fails, the process ends before any service is initialized.
        	 android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
