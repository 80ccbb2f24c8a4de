package app.ralnelor.model;

import android.hardware.soundtrigger.SoundTrigger;

/**
 * Per-version holder that builds the platform Keyphrase for the running SDK.
 */
public abstract class KeyphraseInfo
{

    public abstract SoundTrigger.Keyphrase getKeyphrase();

}
