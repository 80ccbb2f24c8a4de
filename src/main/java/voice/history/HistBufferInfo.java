package voice.history;

import parcel.Parcel2;
import parcel.Parcelable2;
import parcel.ParcelReader;

/**
 * Configuration of the history buffer: struct version, history buffer duration and pre-roll duration.
 */
public final class HistBufferInfo implements Parcelable2 {
    ///////////////////////////////////////////////////////////////////////////
    // Implementing Parcelable
    ///////////////////////////////////////////////////////////////////////////

    public static final ParcelReader<HistBufferInfo> FACTORY = HistBufferInfo::new;

    /**
     * Struct version number
     */
    public int mVersion;
    /**
     * Duration of the history buffer
     */
    public int mHistBufferDuration;
    /**
     * Duration of the pre-roll part of the buffer
     */
    public int mPreRollDuration;

    public HistBufferInfo(int version, int histBufferDuration, int preRollDuration) {
        this.mVersion = version;
        this.mHistBufferDuration = histBufferDuration;
        this.mPreRollDuration = preRollDuration;
    }

    /**
     * @return data size in bytes
     */
    public static int getByteSize() {
        // Must equal the bytes write() emits for the three int fields (12 = 3 × 4). Update it
        // whenever a field is added or removed.
        return 12;
    }

    @Override
    public void write(Parcel2 parcel) {
        // Field order here is the wire layout and must match read() exactly.
        parcel.writeInt(this.mVersion);
        parcel.writeInt(this.mHistBufferDuration);
        parcel.writeInt(this.mPreRollDuration);
    }

    @Override
    public void read(Parcel2 parcel) {
        // Reads in the same order write() emits. Reordering would silently swap values rather than
        // fail.
        this.mVersion = parcel.readInt();
        this.mHistBufferDuration = parcel.readInt();
        this.mPreRollDuration = parcel.readInt();
    }

    @Override
    public String toString() {
        return "HistBufferInfo{" +
                "mVersion=" + mVersion +
                ", mHistBufferDuration=" + mHistBufferDuration +
                ", mPreRollDuration=" + mPreRollDuration +
                '}';
    }

    /**
     * Creates the object from its parcelled form
     */
    public HistBufferInfo(Parcel2 parcel) {
        // All three fields come only from the parcel; none is defaulted first.
        read(parcel);
    }
}
