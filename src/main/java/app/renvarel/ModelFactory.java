/*
 * Static entry points that pick the builder for each model kind. Session entries come from a file
 * descriptor or a parsed model. Combined first-stage models and 1.5-stage PDK models come from a
 * file path or from a parsed model plus a Bundle. Null results from the builders are passed
 * straight back to the caller.
 */
package app.renvarel;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.sysalix.voice.activation.renvarel.BigRenvaRel;

import app.config.ConfigManager;

import app.training.RenvaRelConfig;

public abstract class ModelFactory {
    /** Creates a RenvaRelEntry instance from a file descriptor. */
    public static RenvaRelEntry createFromDescriptor(ParcelFileDescriptor fd, RenvaRelConfig config) {
        RenvaRelEntry renvaRel =  RenvaRelEntry.fromFileDescriptor(fd, config);
        return renvaRel;
    }

    public static RenvaRelEntry createSessionFromBundle(BigRenvaRel model, Bundle bundle) {
        RenvaRelEntry renvaRel =  RenvaRelEntry.fromModel(model, bundle);
        return renvaRel;
    }

    public static CombinedRenvaRel createCombined(String path, ConfigManager configSource) {
        CombinedRenvaRel comboModel =  CombinedRenvaRel.fromFile(path, configSource);
        return comboModel;
    }

    public static MspdkRenvaRel createMspdk(String path, ConfigManager configSource) {
        MspdkRenvaRel hotwordModel =  MspdkRenvaRel.fromFile(path, configSource);
        if (hotwordModel != null) {
            // A PDK model loaded from a file has no thresholds or tolerances until loadConfig
            // reads them. Bundle-built models get them inside fromBundle, which is why
            // createMspdkFromBundle skips this step.
            hotwordModel.loadConfig(configSource);
        }
        return hotwordModel;
    }

    public static CombinedRenvaRel createCombinedFromBundle(BigRenvaRel model, Bundle bundle) {
        CombinedRenvaRel comboModel =  CombinedRenvaRel.fromBundle(model, bundle);
        return comboModel;
    }

    public static MspdkRenvaRel createMspdkFromBundle(BigRenvaRel model, Bundle bundle) {
        MspdkRenvaRel hotwordModel =  MspdkRenvaRel.fromBundle(model, bundle);
        return hotwordModel;
    }
}
