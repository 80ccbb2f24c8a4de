/*
 * Shared base for both stages: one model plus a bundle that subclasses fill with configuration
 * values; clearData releases the model data, and applyBundle does nothing unless a subclass
 * overrides it.
 */
package app.renvarel;

import android.os.Bundle;

import com.sysalix.voice.activation.renvarel.RenvaRel;

/**
 * Base class holding a sound model and its configuration bundle
 */
public abstract class RenvaRelHolder {

    public Bundle bundle = new Bundle();
    public RenvaRel renvaRel;

    public Bundle getBundle() {
        return bundle;
    }

    public RenvaRel getRenvaRel() {
        return renvaRel;
    }

    public void clearData() {
        if (renvaRel != null) {
            this.renvaRel.setData(null);
        }
    }

    public void applyBundle(Bundle bundle) {
    }
}
