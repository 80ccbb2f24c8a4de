/*
 * Holds a lookup table from ConfigurationId ordinals to small case numbers so that a switch can
 * branch on these enum values.
 */
package app.algorithm;

import com.sysalix.voice.activation.renvarel.ConfigurationId;

// Maps ConfigurationId ordinals to switch case indices.
public abstract class ConfigurationIdSwitchMap {
    /**
     * Four constants map to 1 through 4; every other ordinal keeps the array default 0, which
     * matches no case.
     */
    public static final int[] $SwitchMap$com$sysalix$voice$activation$renvarel$ConfigurationId = new int[ConfigurationId.values().length];

    static {
        // Each assignment has its own try, so if the runtime enum lacks one of these constants the
        // NoSuchFieldError is swallowed and the remaining entries are still filled.
        try {
            $SwitchMap$com$sysalix$voice$activation$renvarel$ConfigurationId[ConfigurationId.SML_ID_SVA_S_STAGE_PDK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sysalix$voice$activation$renvarel$ConfigurationId[ConfigurationId.SML_ID_SVA_S_STAGE_RNN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sysalix$voice$activation$renvarel$ConfigurationId[ConfigurationId.SML_ID_SVA_1P5_STAGE_PDK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sysalix$voice$activation$renvarel$ConfigurationId[ConfigurationId.SML_ID_SVA_S_STAGE_USER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
