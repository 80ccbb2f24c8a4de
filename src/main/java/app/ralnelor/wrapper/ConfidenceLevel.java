/*
 * Wraps one platform SoundTrigger.ConfidenceLevel so callers can build and compare levels without
 * touching the platform type. The static helpers convert whole arrays in both directions, and
 * equality, hashing and text all defer to the wrapped level.
 */
package app.ralnelor.wrapper;

import android.hardware.soundtrigger.SoundTrigger;

public final class ConfidenceLevel
{
    public final SoundTrigger.ConfidenceLevel level;

    public ConfidenceLevel(int confidence, int levelPercent)
    {
        level = new SoundTrigger.ConfidenceLevel(confidence, levelPercent);
    }
    public ConfidenceLevel(SoundTrigger.ConfidenceLevel level)
    {
        this.level = level;
    }

    /**
     * Null stays null. Otherwise each element gets a new wrapper around the same platform object,
     * in the same order, so an empty array gives an empty array.
     */
    public static ConfidenceLevel[] wrapLevels(SoundTrigger.ConfidenceLevel[] levels)
    {
        if(levels == null)
        {
            return null;
        }
        int count = levels.length;
        ConfidenceLevel[] ret = new ConfidenceLevel[count];
        for(int i = 0; i < count; i++)
        {
            ret[i] = new ConfidenceLevel(levels[i]);
        }
        return ret;
    }
    /**
     * Returns the wrapped references, not copies. A null element in the input throws
     * NullPointerException when levels[i].level is read.
     */
    public static SoundTrigger.ConfidenceLevel[] unwrapLevels(ConfidenceLevel[] levels)
    {
        if(levels == null)
        {
            return null;
        }
        int count = levels.length;
        SoundTrigger.ConfidenceLevel[] ret = new SoundTrigger.ConfidenceLevel[count];
        for(int i = 0; i < count; i++)
        {
            ret[i] = levels[i].level;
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
        if(ConfidenceLevel.class != o.getClass())
        {
            return false;
        }
        ConfidenceLevel r = (ConfidenceLevel)o;
        // Two wrappers are equal when their platform levels are equal, even if they wrap different
        // instances.
        return level.equals(r.level);
    }
    @Override
    public int hashCode()
    {
        return level.hashCode();
    }
    @Override
    public String toString()
    {
        return level.toString();
    }

}
