/*
 * Reads and writes a microphone-permission flag and a version string in the private
 * SharedPreferences file "UVR_PREFS", looking the file up on every call; the getters default to
 * false and null.
 */
package app.training;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    public Context context;

    public PrefsStore(Context context) {
        this.context = context;
    }

    public boolean isMicPermissionGranted() {
        SharedPreferences SHARED_PREFS = context.getSharedPreferences("UVR_PREFS", Context.MODE_PRIVATE);
        return SHARED_PREFS.getBoolean("mic_permission_granted", false);
    }

    public String getQvaVersion() {
        SharedPreferences SHARED_PREFS = context.getSharedPreferences("UVR_PREFS", Context.MODE_PRIVATE);
        return SHARED_PREFS.getString("qva_version_in_qdata", null);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background,
     * reporting no result.
     */
    public void setMicPermissionGranted(boolean status) {
        context.getSharedPreferences("UVR_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("mic_permission_granted", status).apply();
    }

    public void setQvaVersion(String version) {
        context.getSharedPreferences("UVR_PREFS", Context.MODE_PRIVATE).edit()
                .putString("qva_version_in_qdata", version).apply();
    }
}
