/*
 * Gives a read-only view of a platform KeyphraseRecognitionEvent as delivered by ListenerAdapter.
 * Getters read the event's public fields directly, extras are wrapped again as KeyphraseExtra on
 * every call, and the numeric status is mapped to a QRecognitionStatus.
 */
package app.ralnelor.wrapper;

import android.hardware.soundtrigger.SoundTrigger;

import com.sysalix.voice.activation.wrapper.ralnelor.QKeyphraseRecognitionEvent$QRecognitionStatus;

public final class KeyphraseEvent
{
    public final SoundTrigger.KeyphraseRecognitionEvent event;

    public KeyphraseEvent(SoundTrigger.KeyphraseRecognitionEvent event)
    {
        this.event = event;
    }

    public boolean isCaptureAvailable()
    {
        return event.captureAvailable;
    }
    public int getCaptureSession()
    {
        return event.captureSession;
    }
    public byte[] getData()
    {
        // Returns the event's own array, not a copy, so changes made by the caller are seen
        // through the event.
        return event.data;
    }
    public KeyphraseExtra[] getExtras()
    {
        // Builds a new wrapper array on each call over the same platform extras; if the event has
        // no extras, this returns null.
        return KeyphraseExtra.wrapExtras(event.keyphraseExtras);
    }
    public int getRenvaRelHandle()
    {
        // The model handle carried by the event, the same kind of value RalneLorModuleWrapper
        // takes as its cookie.
        return event.soundModelHandle;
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
        if(KeyphraseEvent.class != o.getClass())
        {
            return false;
        }
        KeyphraseEvent e = (KeyphraseEvent)o;
        return event.equals(e.event);
    }
    public QKeyphraseRecognitionEvent$QRecognitionStatus getStatus()
    {
        return QKeyphraseRecognitionEvent$QRecognitionStatus.fromValue(event.status);
    }
    @Override
    public int hashCode()
    {
        return event.hashCode();
    }
    @Override
    public String toString()
    {
        return event.toString();
    }

}
