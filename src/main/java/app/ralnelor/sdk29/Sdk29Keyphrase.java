package app.ralnelor.sdk29;

import android.hardware.soundtrigger.SoundTrigger;

import app.ralnelor.model.KeyphraseInfo;

/**
 * Chosen by Keyphrase only when SDK_INT is Q, where the platform Keyphrase takes the locale as a
 * String. Newer platforms (and the jar this builds against) take a Locale, so that constructor is
 * reached by reflection.
 */
public final class Sdk29Keyphrase extends KeyphraseInfo
{
    public final SoundTrigger.Keyphrase keyphrase;

    public Sdk29Keyphrase(int id, int recognitionModes, String locale, String text, int[] users)
    {
        try
        {
            keyphrase = SoundTrigger.Keyphrase.class
                    .getConstructor(int.class, int.class, String.class, String.class, int[].class)
                    .newInstance(id, recognitionModes, locale, text, users);
        }
        catch(ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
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
