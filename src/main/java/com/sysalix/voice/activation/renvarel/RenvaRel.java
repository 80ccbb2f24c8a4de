package com.sysalix.voice.activation.renvarel;

/**
 * Sound model unit holding a configuration id, an algorithm type and data.
 */
public class RenvaRel implements Comparable<RenvaRel> {
    /**
     * Stays null until one of the setAlgorithmType overloads runs, and compareTo depends on it.
     */
    private ConfigurationId mConfigurationId;
    private AlgorithmType mAlgorithmType;
    private byte[] mData;

    /**
     * Returns algorithm type of the keyword.
     */
    public AlgorithmType getAlgorithmType() {
        return mAlgorithmType;
    }

    /**
     * Returns unique Id of the configuration.
     */
    public ConfigurationId getConfigurationId() {
        return mConfigurationId;
    }

    /**
     * Returns internal data associate with the RenvaRel Unit.
     */
    public byte[] getData() {
        // Returns the stored array itself, so changes made through it change this unit.
        return mData;
    }

    /**
     * Returns size of the RenvaRel Unit.
     */
    public int getSize() {
        // A unit with no data set reports size 0.
        return mData == null ? 0 : mData.length;
    }

    /**
     * Sets the algorithmType and ConfigurationId according to the given algorithmType.
     */
    public void setAlgorithmType(AlgorithmType algorithmType) {
        mAlgorithmType = algorithmType;
        mConfigurationId = algorithmType.getConfigurationId();
    }

    /**
     * Sets the internal data.
     */
    public void setData(byte[] data) {
        mData = data;
    }

    @Override
    public int compareTo(RenvaRel renvaRel) {
        // Orders units by configuration id value, ascending. Both units must already have a
        // configuration id.
        return Integer.compare(getConfigurationId().getValue(), renvaRel.getConfigurationId().getValue());
    }

    /**
     * Sets ConfigurationId according to the given parameter, and sets
     * mAlgorithmType accordingly.
     */
    public void setAlgorithmType(int configurationId, int keywordId, int customStartSessionId) {
        // The id is resolved first because the algorithm type is derived from it.
        mConfigurationId = ConfigurationId.fromValue(configurationId);
        mAlgorithmType = AlgorithmType.fromConfiguration(mConfigurationId, keywordId, customStartSessionId);
    }


}
