/*
 * Holds a variable-length list of multimodal thresholds and moves it to and from a Parcel2. write
 * puts only the list; read refills it and sets the context count to the number of entries read.
 * Its size depends on the list, so getSize is an instance method, unlike the fixed-size records.
 */
package multimodal;

import parcel.Parcel2;
import parcel.ParcelReader;
import parcel.Parcelable2;

import java.util.ArrayList;
import java.util.List;

/**
 * MultiModal threshold information
 */
public final class MultiModalThresholdInfo implements Parcelable2 {
    public static final ParcelReader<MultiModalThresholdInfo> READER = MultiModalThresholdInfo::new;
    public int mContextCount;
    public List<MultiModalThreshold> mThresholds = new ArrayList<>();
    /**
     * Four bytes plus 8 per threshold: three thresholds give 4 + 3*8 = 28, and a null list gives
     * 4.
     */
    public int getSize(){
        if(mThresholds != null){
            return Integer.BYTES + (mThresholds.size() * MultiModalThreshold.getSize());
        }
        else
        {
            return  Integer.BYTES;
        }
    }

    public MultiModalThresholdInfo(Parcel2 parcel){
        read(parcel);
    }

    /**
     * The given list is stored by reference, not copied, and the count is kept as passed;
     * formatThresholds reads up to that count, so it must not exceed the list size.
     */
    public MultiModalThresholdInfo(int contextCount, List<MultiModalThreshold> thresholds){
        this.mContextCount = contextCount;
        this.mThresholds = thresholds;
    }

    @Override
    public void write(Parcel2 parcel) {
        final int boundary = parcel.getPosition() + getSize();
        parcel.writeList(mThresholds);
        parcel.ensureCapacity(boundary);
    }

    @Override
    public void read(Parcel2 parcel) {
        parcel.readList(mThresholds, MultiModalThreshold.READER);
        // The count is not written, so here it comes from the list size.
        mContextCount = mThresholds.size();
    }

    public final String formatThresholds() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < mContextCount; i++) {
            sb.append("mMultiModalThresholds[").append(i).append("]=").append(mThresholds.get(i));
            if (i != mContextCount - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }


    @Override
    public String toString() {
        return "MultiModalThresholdInfo{" +
                "mContextCount=" + mContextCount +
                ", " + formatThresholds() + '}';
    }
}
