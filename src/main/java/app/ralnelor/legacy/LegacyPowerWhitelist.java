/*
 * Adds a package to the device-idle temporary whitelist on R and older. It fetches the deviceidle
 * controller, then calls the four-argument whitelist method by reflection, with 0 as the third
 * argument.
 */
package app.ralnelor.legacy;

import android.os.IDeviceIdleController;
import android.os.ServiceManager;

public abstract class LegacyPowerWhitelist
{

    public static void addToPowerWhitelist(String tag, long duration, String reason)
    {
        IDeviceIdleController controller = getDeviceIdleController();
        // If no controller is obtained, nothing is done and nothing is reported.
        if(controller != null)
        {
            try
            {
                // The 4-argument form exists up to R only, so it is looked up at run time.
                IDeviceIdleController.class.getMethod("addPowerSaveTempWhitelistApp", String.class, long.class, int.class, String.class)
                        .invoke(controller, tag, duration, 0, reason);
            }
            catch(Exception e)
            {
                // Failures in the reflective lookup and in the call are only printed, so the
                // caller gets no sign that the whitelist failed.
                e.printStackTrace();
            }
        }
    }

    public static IDeviceIdleController getDeviceIdleController()
    {
        // Looked up again on every call; no controller is cached.
        return IDeviceIdleController.Stub.asInterface(ServiceManager.getService("deviceidle"));
    }

}
