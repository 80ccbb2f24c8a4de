/*
 * Builds lists of model collections. Each builder returns a new list holding one ModelCollection
 * made from 63ff0ae5, with one Fs model, usually one Ms model, and the same SsUv base model. As a
 * side effect, each builder sets mCurrentKeyword. The variants differ only in which Fs model they
 * add and in whether they add an Ms model.
 */
package com.sysalix.voice.activation.configuration.onevoice;

import java.util.ArrayList;

/**
 * Names the OneVoice model collections this device supports. Each variant lists one SoC's first-
 * and middle-stage models; the rule that maps a SoC to its variant is not in this code, so
 * getModels takes variant A, the full one with both stages.
 */
public final class SocModelSelector {
    /**
     * This is null until a builder runs; every builder sets it to general_UV_024.
     */
    public String mCurrentKeyword;

    /**
     * Returns a typed list from the raw list that variant A builds, and sets mCurrentKeyword as
     * variant A does.
     */
    public ArrayList<ModelCollection> getModels() {
        return buildCollectionsVariantA();
    }

    /**
     * Variants A and C add the same models, so they build equal lists.
     */
    public ArrayList buildCollectionsVariantA() {
        ArrayList<ModelCollection> collections = new ArrayList<>();
        ModelCollection coll = new ModelCollection("63ff0ae5");
        coll.addFsModel("63ff0ae5_en-US_040", null);
        coll.addMsModel("63ff0ae5_en-US_002", null);
        // Every variant sets the same base model, general_UV_015, after adding its Fs and Ms
        // models.
        coll.setSsUvBaseModel("general_UV_015");
        collections.add(coll);
        // The keyword is set after the list is built, so getCurrentKeyword reflects the most
        // recent builder call.
        setCurrentKeyword("general_UV_024");

        return collections;
    }
    /**
     * Variants B, E, F and H all use Fs model _036 with Ms model _002, so they build equal lists.
     */
    public ArrayList buildCollectionsVariantB() {
        ArrayList<ModelCollection> collections = new ArrayList<>();
        ModelCollection coll = new ModelCollection("63ff0ae5");
        coll.addFsModel("63ff0ae5_en-US_036", null);
        coll.addMsModel("63ff0ae5_en-US_002", null);
        coll.setSsUvBaseModel("general_UV_015");
        collections.add(coll);
        setCurrentKeyword("general_UV_024");

        return collections;
    }
    public ArrayList buildCollectionsVariantC() {
        ArrayList<ModelCollection> collections = new ArrayList<>();
        ModelCollection coll = new ModelCollection("63ff0ae5");
        coll.addFsModel("63ff0ae5_en-US_040", null);
        coll.addMsModel("63ff0ae5_en-US_002", null);
        coll.setSsUvBaseModel("general_UV_015");
        collections.add(coll);
        setCurrentKeyword("general_UV_024");

        return collections;
    }

    /**
     * Variant D differs from A only in its Fs model: _001 instead of _040.
     */
    public ArrayList buildCollectionsVariantD() {
        ArrayList<ModelCollection> collections = new ArrayList<>();
        ModelCollection coll = new ModelCollection("63ff0ae5");
        coll.addFsModel("63ff0ae5_en-US_001", null);
        coll.addMsModel("63ff0ae5_en-US_002", null);
        coll.setSsUvBaseModel("general_UV_015");
        collections.add(coll);
        setCurrentKeyword("general_UV_024");

        return collections;
    }

    public ArrayList buildCollectionsVariantE() {
        ArrayList<ModelCollection> collections = new ArrayList<>();
        ModelCollection coll = new ModelCollection("63ff0ae5");
        coll.addFsModel("63ff0ae5_en-US_036", null);
        coll.addMsModel("63ff0ae5_en-US_002", null);
        coll.setSsUvBaseModel("general_UV_015");
        collections.add(coll);
        setCurrentKeyword("general_UV_024");

        return collections;
    }

    public ArrayList buildCollectionsVariantF() {
        ArrayList<ModelCollection> collections = new ArrayList<>();
        ModelCollection coll = new ModelCollection("63ff0ae5");
        coll.addFsModel("63ff0ae5_en-US_036", null);
        coll.addMsModel("63ff0ae5_en-US_002", null);
        coll.setSsUvBaseModel("general_UV_015");
        collections.add(coll);
        setCurrentKeyword("general_UV_024");

        return collections;
    }

    /**
     * Variant G adds no Ms model, only the Fs model _038.
     */
    public ArrayList buildCollectionsVariantG() {
        ArrayList<ModelCollection> collections = new ArrayList<>();
        ModelCollection coll = new ModelCollection("63ff0ae5");
        coll.addFsModel("63ff0ae5_en-US_038", null);
        coll.setSsUvBaseModel("general_UV_015");
        collections.add(coll);
        setCurrentKeyword("general_UV_024");

        return collections;
    }

    public ArrayList buildCollectionsVariantH() {
        ArrayList<ModelCollection> collections = new ArrayList<>();
        ModelCollection coll = new ModelCollection("63ff0ae5");
        coll.addFsModel("63ff0ae5_en-US_036", null);
        coll.addMsModel("63ff0ae5_en-US_002", null);
        coll.setSsUvBaseModel("general_UV_015");
        collections.add(coll);
        setCurrentKeyword("general_UV_024");

        return collections;
    }

    public ArrayList buildCollectionsVariantI() {
        ArrayList<ModelCollection> collections = new ArrayList<>();
        ModelCollection coll = new ModelCollection("63ff0ae5");
        coll.addFsModel("63ff0ae5_en-US_042", null);
        coll.setSsUvBaseModel("general_UV_015");
        collections.add(coll);
        setCurrentKeyword("general_UV_024");

        return collections;
    }

    /**
     * Before any builder or getModels call, this returns null.
     */
    public String getCurrentKeyword() {
        return mCurrentKeyword;
    }

    /**
     * Every builder calls this, so each call overwrites the previous value.
     */
    public final void setCurrentKeyword(String v) {
        mCurrentKeyword = v;
    }
}
