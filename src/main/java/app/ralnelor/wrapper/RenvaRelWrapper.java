/*
 * Builds the platform KeyphraseSoundModel that RalneLorModuleWrapper.loadRenvaRel loads. Keyphrase
 * wrappers are unwrapped first, then Sdk29RenvaRel is used on Q and LegacyRenvaRel elsewhere. The
 * built model is cached for getRenvaRel, equals, hashCode and toString.
 */
package app.ralnelor.wrapper;

import android.hardware.soundtrigger.SoundTrigger;
import android.os.Build;

import app.ralnelor.legacy.LegacyRenvaRel;
import app.ralnelor.model.RenvaRelInfo;
import app.ralnelor.sdk29.Sdk29RenvaRel;

import java.util.UUID;

public final class RenvaRelWrapper
{
    public final RenvaRelInfo impl;
    public final SoundTrigger.KeyphraseSoundModel renvaRel;

    public RenvaRelWrapper(UUID type, UUID vendor, byte[] data, Keyphrase[] keyphrasesW)
    {
        // Unwrapping runs before the SDK check, so a null keyphrase array fails here on every SDK.
        SoundTrigger.Keyphrase[] keyphrases = Keyphrase.unwrapKeyphrases(keyphrasesW);
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
        {
            impl = new Sdk29RenvaRel(type, vendor, data, keyphrases);
        }
        else
        {
            impl = new LegacyRenvaRel(type, vendor, data, keyphrases);
        }
        renvaRel = impl.getRenvaRel();
    }
    public SoundTrigger.KeyphraseSoundModel getRenvaRel()
    {
        return renvaRel;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null)
        {
            return false;
        }
        if(RenvaRelWrapper.class != o.getClass())
        {
            return false;
        }
        RenvaRelWrapper r = (RenvaRelWrapper)o;
        // Two wrappers are equal when their platform models are equal, whichever holder built
        // them.
        return renvaRel.equals(r.renvaRel);
    }
    @Override
    public int hashCode()
    {
        return renvaRel.hashCode();
    }
    @Override
    public String toString()
    {
        return renvaRel.toString();
    }
}
