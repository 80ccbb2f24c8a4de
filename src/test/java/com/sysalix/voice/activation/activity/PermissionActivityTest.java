/*
 * Checks that PermissionActivity asks for RECORD_AUDIO with request code 10001 when the app lacks
 * it. A grant is recorded in the preference store, and the activity then finishes with RESULT_OK.
 * When the permission is already held, it finishes at once with RESULT_OK without asking.
 */
package com.sysalix.voice.activation.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import engine.ActivationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void asksForTheMicrophoneAndRecordsTheGrant() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).create().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10001, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // While the request is open, the activity stays up waiting for the result.
        assertFalse(activity.isFinishing());

        // The shadow grant comes first, so the app really holds the permission when the result
        // callback runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(10001, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        assertTrue(ActivationServices.getPreferenceStore().isMicPermissionGranted());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void finishesAtOnceWhenTheMicrophoneIsHeld() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).create().get();
        // With the permission already held, no request is made at all.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
