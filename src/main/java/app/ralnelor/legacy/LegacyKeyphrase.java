package app.ralnelor.legacy;

import android.hardware.soundtrigger.SoundTrigger;

import app.ralnelor.model.KeyphraseInfo;

import java.util.Locale;

/**
 * Chosen by Keyphrase for every SDK except Q; the platform Keyphrase takes a Locale.
 */
public final class LegacyKeyphrase extends KeyphraseInfo
{
    public final SoundTrigger.Keyphrase keyphrase;

    public LegacyKeyphrase(int id, int recognitionModes, Locale locale, String text, int[] users)
    {
        keyphrase = new SoundTrigger.Keyphrase(id, recognitionModes, locale, text, users);
    }
    @Override
    public SoundTrigger.Keyphrase getKeyphrase()
    {
        return keyphrase;
    }
    @Override
    public String toString()
    {
        return keyphrase.toString();
    }

}
