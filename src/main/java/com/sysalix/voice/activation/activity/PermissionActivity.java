/*
 * A translucent activity that finishes at once with RESULT_OK when the permissions are already
 * held. Otherwise it requests them and finishes with RESULT_OK as soon as the request returns,
 * whatever the user chose. On API 30 and above, a grant is also recorded in the preference store's
 * mic-permission flag.
 */
package com.sysalix.voice.activation.activity;

import log.QvaLog;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import engine.ActivationServices;

import permission.PermissionHelper;

public final class PermissionActivity extends Activity
{
    public static final String TAG;
    
    static 
    {
        TAG = "PermissionActivity";
    }
    
    public final void finishWithResult() 
    {
        // -1 is Activity.RESULT_OK, so the caller gets the same result whether or not permission
        // was granted.
        this.setResult(-1, null);
        this.finish();
    }
    
    @Override
    public void onCreate(final Bundle bundle) 
    {
        super.onCreate(bundle);
        // 67108864 is WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        this.getWindow().addFlags(67108864);
        if (PermissionHelper.hasPermissions(this.getApplicationContext())) 
        {
            this.finishWithResult();
        }
        else 
        {
            Log.d("QVA-" + PermissionActivity.TAG, "Request Permissions");
            PermissionHelper.requestPermissions(this);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) 
    {
        // The grant arrays are not read; hasPermissions is asked again, so the flag reflects the
        // real state even if the result arrays are empty.
        if (Build.VERSION.SDK_INT >= 30 && PermissionHelper.hasPermissions(this.getApplicationContext())) 
        {
            QvaLog.logCritical("mic permission granted flag set in android R");
            ActivationServices.getPreferenceStore().setMicPermissionGranted(true);
        }
        this.finishWithResult();
    }
}
