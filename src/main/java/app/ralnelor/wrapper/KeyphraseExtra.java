/*
 * Wraps a platform KeyphraseRecognitionExtra, the per-keyphrase part of both a recognition config
 * and a recognition event. The first constructor builds one from plain values and ConfidenceLevel
 * wrappers; the second adopts an existing one. wrapExtras serves KeyphraseEvent.getExtras, and
 * unwrapExtras serves RecognitionConfigWrapper.
 */
package app.ralnelor.wrapper;

import android.hardware.soundtrigger.SoundTrigger;

public final class KeyphraseExtra
{
    public final SoundTrigger.KeyphraseRecognitionExtra extra;

    public KeyphraseExtra(int id, int recognitionModes, int coarseConfidenceLevel, ConfidenceLevel[] confidenceLevels)
    {
        // Confidence levels are unwrapped to the platform array first; a null array passes through
        // as null.
        extra = new SoundTrigger.KeyphraseRecognitionExtra(id, recognitionModes, coarseConfidenceLevel, ConfidenceLevel.unwrapLevels(confidenceLevels));
    }
    public KeyphraseExtra(SoundTrigger.KeyphraseRecognitionExtra extra)
    {
        this.extra = extra;
    }

    /**
     * Null stays null and order is kept. Each element gets a fresh wrapper, so wrapping twice
     * gives wrappers that are equal but not identical.
     */
    public static KeyphraseExtra[] wrapExtras(SoundTrigger.KeyphraseRecognitionExtra[] extras)
    {
        if(extras == null)
        {
            return null;
        }
        int count = extras.length;
        KeyphraseExtra[] ret = new KeyphraseExtra[count];
        for(int i = 0; i < count; i++)
        {
            ret[i] = new KeyphraseExtra(extras[i]);
        }
        return ret;
    }
    /**
     * Returns the wrapped platform references themselves; a null element in the input throws
     * NullPointerException.
     */
    public static SoundTrigger.KeyphraseRecognitionExtra[] unwrapExtras(KeyphraseExtra[] extras)
    {
        if(extras == null)
        {
            return null;
        }
        int count = extras.length;
        SoundTrigger.KeyphraseRecognitionExtra[] ret = new SoundTrigger.KeyphraseRecognitionExtra[count];
        for(int i = 0; i < count; i++)
        {
            ret[i] = extras[i].extra;
        }
        return ret;
    }

    public int getCoarseConfidenceLevel()
    {
        return extra.coarseConfidenceLevel;
    }
    public ConfidenceLevel[] getConfidenceLevels()
    {
        // Wraps the platform levels again on each call, returning null if the extra has none.
        return ConfidenceLevel.wrapLevels(extra.confidenceLevels);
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
        if(KeyphraseExtra.class != o.getClass())
        {
            return false;
        }
        KeyphraseExtra r = (KeyphraseExtra)o;
        return extra.equals(r.extra);
    }
    @Override
    public int hashCode()
    {
        return extra.hashCode();
    }
    @Override
    public String toString()
    {
        return extra.toString();
    }

}
