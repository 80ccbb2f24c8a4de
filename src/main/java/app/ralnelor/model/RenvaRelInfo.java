package app.ralnelor.model;

import android.hardware.soundtrigger.SoundTrigger;

/**
 * Per-version holder that builds the platform KeyphraseRenvaRel for the running SDK.
 */
public abstract class RenvaRelInfo
{

    public abstract SoundTrigger.KeyphraseSoundModel getRenvaRel();

}
