/*
 * Builds a platform SoundTrigger.Keyphrase through a per-SDK KeyphraseInfo. On Q the locale goes
 * in as a string; on any other SDK it is parsed with Locale.forLanguageTag first. The resulting
 * platform object is cached in keyphrase, which unwrapKeyphrases reads for RenvaRelWrapper and
 * which equals and hashCode compare.
 */
package app.ralnelor.wrapper;

import android.hardware.soundtrigger.SoundTrigger;
import android.os.Build;

import app.ralnelor.legacy.LegacyKeyphrase;
import app.ralnelor.model.KeyphraseInfo;
import app.ralnelor.sdk29.Sdk29Keyphrase;

import java.util.Locale;

public final class Keyphrase
{
    public final KeyphraseInfo keyphraseInfo;
    public final SoundTrigger.Keyphrase keyphrase;

    public Keyphrase(int id, int recognitionModes, String locale, String text, int[] users)
    {
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
        {
            keyphraseInfo = new Sdk29Keyphrase(id, recognitionModes, locale, text, users);
        }
        else
        {
            // For example "en-US" becomes the English, United States locale. An ill-formed tag
            // does not throw; the parse keeps only the parts it can read.
            keyphraseInfo = new LegacyKeyphrase(id, recognitionModes, Locale.forLanguageTag(locale), text, users);
        }
        keyphrase = keyphraseInfo.getKeyphrase();
    }

    public static SoundTrigger.Keyphrase[] unwrapKeyphrases(Keyphrase[] keyphrases)
    {
        // Has no null check: a null array throws NullPointerException here, unlike the
        // null-tolerant array helpers in ConfidenceLevel and KeyphraseExtra.
        int count = keyphrases.length;
        SoundTrigger.Keyphrase[] ret = new SoundTrigger.Keyphrase[count];
        for(int i = 0; i < count; i++)
        {
            ret[i] = keyphrases[i].keyphrase;
        }
        return ret;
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
        if(Keyphrase.class != o.getClass())
        {
            return false;
        }
        Keyphrase r = (Keyphrase)o;
        return keyphrase.equals(r.keyphrase);
    }
    @Override
    public int hashCode()
    {
        return keyphrase.hashCode();
    }
    @Override
    public String toString()
    {
        return keyphraseInfo.toString();
    }

}
