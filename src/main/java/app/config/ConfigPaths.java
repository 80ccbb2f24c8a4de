/*
 * Computes device-specific constants and resolves where configuration XML files live. The device
 * name is hashed to a hex SHA-1 string that names a per-device folder. Each system config file is
 * looked up under /my_product/etc first, falling back to /vendor/etc. All values are fixed once,
 * when the class initialises.
 */
package app.config;

import static log.QvaLog.logError;
import static log.QvaLog.logVerbose;

import android.os.Build;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class ConfigPaths {
    /**
     * Spaces become dashes before lowercasing, e.g. brand "Foo" and model "Bar 2" give
     * "foo_bar-2".
     */
    public static final String deviceName = (Build.BRAND + "_" + Build.MODEL).replaceAll(" ", "-").toLowerCase();
    public static final String deviceHash = sha1Hex(deviceName);

    // /my_product/etc/qvaconfig.xml if present, else /vendor/etc/qvaconfig.xml
    public static final String qvaConfigPath = resolveConfigPath("qvaconfig.xml");
    // /my_product/etc/qvaconfig_v4.xml if present, else /vendor/etc/qvaconfig_v4.xml
    public static final String qvaConfigV4Path = resolveConfigPath("qvaconfig_v4.xml");
    // %device_hash%/qvaconfig_v4.xml
    public static final String hashedQvaConfigV4Path = deviceHash + "/qvaconfig_v4.xml";

    /**
     * Each digest byte becomes two lowercase hex digits, so a successful result has 40 characters;
     * if the algorithm or charset is missing, the error is logged and an empty string is returned.
     */
    public static String sha1Hex(String text) {
        StringBuilder hexString = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] textBytes = text.getBytes("iso-8859-1");
            int length = text.length();
            digest.update(textBytes, 0, length);
            byte[] data = digest.digest();
            for (byte b : data) {
                hexString.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            logError("hash failed");
        }

        logVerbose("deviceInfoHashedUsingSHA1 text=" + text + " hash = " + hexString.toString());
        return hexString.toString();
    }

    public static String resolveConfigPath(String fileName) {
        // Only the /my_product copy is checked for existence; the /vendor path is returned without
        // any check.
        return (fileExists("/my_product/etc/" + fileName) ? "/my_product/etc/" : "/vendor/etc/") + fileName;
    }

    public static boolean fileExists(String fname) {
        if (fname == null) {
            return false;
        }

        File aFile = new File(fname);
        return aFile.exists();
    }
}
