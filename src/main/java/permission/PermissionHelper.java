/*
 * Checks and requests the audio recording permission listed in REQUIRED_PERMISSIONS.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public abstract class PermissionHelper {
  public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

  public static boolean hasPermissions(Context context) {
    // hasPermissions returns true only when every listed permission is granted; the first denied
    // one makes it return false.
    for (String permission : REQUIRED_PERMISSIONS) {
      if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  public static void requestPermissions(Activity activity) {
    // The outcome arrives later in the activity's onRequestPermissionsResult with request code
    // 10001.
    activity.requestPermissions(REQUIRED_PERMISSIONS, 10001);
  }
}
