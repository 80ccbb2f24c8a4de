/*
 * Pairs a context id with a threshold value and moves the pair to and from a Parcel2 as two ints,
 * context id first.
 */
package multimodal;

import parcel.Parcel2;
import parcel.ParcelReader;
import parcel.Parcelable2;

/**
 * MultiModal Threshold
 */
public final class MultiModalThreshold implements Parcelable2 {
    public static final ParcelReader<MultiModalThreshold> READER = MultiModalThreshold::new;

    /**
     * Two ints give 8 bytes per threshold, the unit that MultiModalThresholdInfo multiplies by.
     */
    private static final int SIZE = Integer.BYTES * 2;

    public int mContextId;
    public int mThreshold;

    public static int getSize(){
        return SIZE;
    }

    public MultiModalThreshold(int contextId, int threshold){
        this.mContextId = contextId;
        this.mThreshold = threshold;

    }
    public MultiModalThreshold(Parcel2 parcel){
        read(parcel);
    }

    @Override
    public void write(Parcel2 parcel) {
        // The slot end is the start position plus 8; read takes the same two ints in the same
        // order without computing it.
        final int boundary = parcel.getPosition() + getSize();
        parcel.writeInt(mContextId);
        parcel.writeInt(mThreshold);
        parcel.ensureCapacity(boundary);
    }

    @Override
    public void read(Parcel2 parcel) {
        mContextId = parcel.readInt();
        mThreshold = parcel.readInt();
    }

    @Override
    public String toString() {
        return "MultiModalThreshold{" +
                "mContextId=" + mContextId +
                ", mThreshold=" + mThreshold +
                '}';
    }
}
