/*
 * Pairs a model name with its locale; the model is fixed, but the locale may start as null and be
 * filled in later through setLocale.
 */
package com.sysalix.voice.activation.configuration.onevoice;

public final class LocaleModelPair {
    public String mLocale;
    public final String mModel;

    /**
     * Takes the model first and the locale second.
     */
    public LocaleModelPair(String model, String locale) {
        mModel = model;
        mLocale =locale;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getModel() {
        return mModel;
    }

    public void setLocale(String value) {
        mLocale = value;
    }

    @Override
    public String toString() {
        return "LocaleModelPair{" +
                "Locale=" + mLocale +
                ", Model=" + mModel +
                '}';
    }
}
