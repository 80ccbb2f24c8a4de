/*
 * Parcelable.Creator that rebuilds a RecognitionEvent by passing the Parcel to its constructor;
 * newArray returns an all-null array of the requested size.
 */
package app.voice;

import android.os.Parcel;
import android.os.Parcelable;

import com.sysalix.voice.activation.ralnelor.RecognitionEvent;

public class RecognitionEventCreator implements Parcelable.Creator<RecognitionEvent> {

    @Override
    public RecognitionEvent createFromParcel(Parcel source) {
        return new RecognitionEvent(source);
    }

    @Override
    public RecognitionEvent[] newArray(int size) {
        return new RecognitionEvent[size];
    }

}
