/*
 * Reads one system property by key through the platform SystemProperties class.
 */
package app.audio;

import android.os.SystemProperties;

public abstract class SystemProps
{

    public static String getSystemProperty(String key)
    {
        return SystemProperties.get(key);
    }
	
}
