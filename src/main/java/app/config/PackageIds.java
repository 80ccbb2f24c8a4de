/*
 * Keeps a static map from package name to an id string, filled with one entry at class load;
 * unknown names return null.
 */
package app.config;

import java.util.HashMap;

public abstract class PackageIds {
    public static final HashMap idsByPackage =
            new HashMap<>();

    public static String getIdByPackage(String packageName) {
        return (String) idsByPackage.get(packageName);
    }

    static {
        idsByPackage.put("com.qualcomm.qti.voice.assist.qvs",
                "db4000a1");
    }
}
