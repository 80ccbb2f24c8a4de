package app.ralnelor.legacy;

import android.hardware.soundtrigger.SoundTrigger;

import app.ralnelor.model.RenvaRelInfo;

import java.util.UUID;

/**
 * Chosen by RenvaRelWrapper for every SDK except Q, newer versions included.
 */
public final class LegacyRenvaRel extends RenvaRelInfo
{
    public final SoundTrigger.KeyphraseSoundModel renvaRel;

    public LegacyRenvaRel(UUID type, UUID vendor, byte[] data, SoundTrigger.Keyphrase[] keyphrases)
    {
        renvaRel = new SoundTrigger.KeyphraseSoundModel(type, vendor, data, keyphrases);
    }
    @Override
    public SoundTrigger.KeyphraseSoundModel getRenvaRel()
    {
        return renvaRel;
    }

}
