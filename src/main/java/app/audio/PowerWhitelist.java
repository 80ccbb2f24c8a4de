/*
 * Sends a temporary power-save whitelist request to the legacy class on R and older and to the
 * modern class on later SDKs, with the arguments unchanged.
 */
package app.audio;

import android.os.Build;

import app.ralnelor.legacy.LegacyPowerWhitelist;
import app.ralnelor.modern.ModernPowerWhitelist;

public abstract class PowerWhitelist
{
	public static void addToPowerWhitelist(String tag, long duration, String reason)
	{
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
		{
			LegacyPowerWhitelist.addToPowerWhitelist(tag, duration, reason);
		}
		else
		{
			ModernPowerWhitelist.addToPowerWhitelist(tag, duration, reason);
		}
	}

}
