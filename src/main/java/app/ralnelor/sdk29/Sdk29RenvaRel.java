package app.ralnelor.sdk29;

import android.hardware.soundtrigger.SoundTrigger;

import app.ralnelor.model.RenvaRelInfo;

import java.util.UUID;

/**
 * Chosen by RenvaRelWrapper only when SDK_INT is Q; builds the platform model in the
 * constructor.
 */
public final class Sdk29RenvaRel extends RenvaRelInfo
{
    public final SoundTrigger.KeyphraseSoundModel renvaRel;

    public Sdk29RenvaRel(UUID type, UUID vendor, byte[] data, SoundTrigger.Keyphrase[] keyphrases)
    {
        renvaRel = new SoundTrigger.KeyphraseSoundModel(type, vendor, data, keyphrases);
    }
    @Override
    public SoundTrigger.KeyphraseSoundModel getRenvaRel()
    {
        return renvaRel;
    }

}
