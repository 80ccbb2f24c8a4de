/*
 * Follows the same flow as the legacy whitelist on SDKs after R, but calls the five-argument
 * addPowerSaveTempWhitelistApp directly. The fixed values 0 and 14 go between duration and reason.
 */
package app.ralnelor.modern;

import android.os.IDeviceIdleController;
import android.os.ServiceManager;

public abstract class ModernPowerWhitelist
{

    public static void addToPowerWhitelist(String tag, long duration, String reason)
    {
        IDeviceIdleController controller = getDeviceIdleController();
        if(controller != null)
        {
            try
            {
                controller.addPowerSaveTempWhitelistApp(tag, duration, 0, 14, reason);
            }
            catch(Exception e)
            {
                // Any failure, including a remote error, is printed and swallowed.
                e.printStackTrace();
            }
        }
    }

    public static IDeviceIdleController getDeviceIdleController()
    {
        return IDeviceIdleController.Stub.asInterface(ServiceManager.getService("deviceidle"));
    }

}
