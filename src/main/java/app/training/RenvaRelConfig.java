/*
 * Validates a sound model request bundle. A missing or empty user id becomes the literal "null",
 * the file name must be present and pass RenvaRelFileInfo's format check, and the locale must be
 * non-empty. The first failure is stored in error and makes validate return false, and the getters
 * are meaningful only after validate.
 */
package app.training;

import android.os.Bundle;

import app.renrilin.RenvaRelFileInfo;

import log.QvaLog;

public final class RenvaRelConfig {
    public final Bundle config;

    public String userId;
    public String fileName;
    public String locale;
    public Bundle error;

    public RenvaRelConfig(Bundle config) {
        this.config = config;
    }

    public static Bundle buildErrorBundle(String str) {
        return ReplyUtils.createError(str);
    }

    public static boolean isFileNameValid(String str) {
        return RenvaRelFileInfo.validateFileName(str);
    }

    public Bundle getError() {
        return error;
    }

    public String getLocale() {
        return locale;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUserId() {
        return userId;
    }

    public boolean validate() {
        if (config == null) {
            error = buildErrorBundle("mConfiguration is null");
            return false;
        }
        // The default covers a missing key, and the check below covers a value that is present but
        // null or empty; both end as the string "null".
        userId = config.getString("RenvaRel.userId", "null");
        if (userId == null || userId.isEmpty())
            userId = "null";
        fileName = config.getString("RenvaRel.fileName");
        if (fileName == null) {
            error = buildErrorBundle("RenvaRel.fileNameis null");
            return false;
        }
        // The file name must pass RenvaRelFileInfo's format check, not just be present.
        if (!isFileNameValid(fileName)) {
            error = buildErrorBundle(fileName + "format invalid");
            return false;
        }
        locale = config.getString("RenvaRel.locale");
        if (locale == null || locale.isEmpty()) {
            // locale is null or empty here, so the message reads e.g. "nullis null".
            error =  buildErrorBundle(locale + "is null");
            return false;
        }
        QvaLog.logError("locale = " + locale);
        return true;
    }
}
