package app.ralnelor.legacy;

import android.hardware.soundtrigger.SoundTrigger;

import app.ralnelor.model.RenvaRelInfo;

import java.util.UUID;

/**
 * Chosen by RenvaRelWrapper for every SDK except Q, newer versions included.
 */
public final class LegacyRenvaRel extends RenvaRelInfo
{
    public final SoundTrigger.KeyphraseRenvaRel renvaRel;

    public LegacyRenvaRel(UUID type, UUID vendor, byte[] data, SoundTrigger.Keyphrase[] keyphrases)
    {
        renvaRel = new SoundTrigger.KeyphraseRenvaRel(type, vendor, data, keyphrases);
    }
    @Override
    public SoundTrigger.KeyphraseRenvaRel getRenvaRel()
    {
        return renvaRel;
    }

}
