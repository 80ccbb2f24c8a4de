/*
 * Gathers the models known for one keyword hash: two lists of model and locale pairs, filled
 * through the add methods, and one base model that has no locale. The getters return the live
 * lists, so a caller that removes or edits entries changes this collection.
 */
package com.sysalix.voice.activation.configuration.onevoice;

import java.util.ArrayList;

public final class ModelCollection {
    public final String mKwHash;
    public final ArrayList<LocaleModelPair> mFsModelList;
    public final ArrayList<LocaleModelPair> mMsModelList;
    /**
     * Null until setSsUvBaseModel is called; each call replaces it with a new pair whose locale is
     * null.
     */
    public LocaleModelPair mSsUvBaseModel;

    public ModelCollection(String kwHash) {
        mKwHash = kwHash;
        mFsModelList = new ArrayList<>();
        mMsModelList = new ArrayList<>();
    }

    /**
     * Duplicates are kept, and lookups that scan the list take the first pair for a locale.
     */
    public void addFsModel(String model, String locale) {
        LocaleModelPair fsModel = new LocaleModelPair(model, locale);
        mFsModelList.add(fsModel);
    }

    public void addMsModel(String model, String locale) {
        LocaleModelPair msModel = new LocaleModelPair(model, locale);
        mMsModelList.add(msModel);
    }

    public ArrayList<LocaleModelPair> getFsModelList() {
        return mFsModelList;
    }

    public String getKwHash() {
        return mKwHash;
    }

    public ArrayList<LocaleModelPair> getMsModelList() {
        return mMsModelList;
    }

    public LocaleModelPair getSsUvBaseModel() {
        return mSsUvBaseModel;
    }

    public void setSsUvBaseModel(String model) {
        mSsUvBaseModel = new LocaleModelPair(model, null);
    }

    @Override
    public String toString() {
        return "ModelCollection{" +
                "KwHash=" + mKwHash +
                ", FsModelList=" + mFsModelList +
                ", MsModelList=" + mMsModelList +
                ", SsUvBaseModel=" + mSsUvBaseModel +
                '}';
    }
}
