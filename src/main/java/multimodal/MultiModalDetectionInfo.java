/*
 * Carries twelve int fields of multimodal detection state and moves them to and from a Parcel2.
 * The fields cover context, mask and event bits, flags, and frame counters for detection and
 * continuous-listen timers. write and read walk the fields in the same fixed order, so the layout
 * on the parcel is exactly that order. Instances come only from a parcel, through the sole
 * constructor or READER.
 */
package multimodal;

import parcel.Parcel2;
import parcel.ParcelReader;
import parcel.Parcelable2;

/**
 * MultiModalDetectionInfo
 */
public final class MultiModalDetectionInfo implements Parcelable2 {
    public static final ParcelReader<MultiModalDetectionInfo> READER = MultiModalDetectionInfo::new;
    /**
     * Twelve ints of 4 bytes each give 48 bytes.
     */
    private static final int SIZE = Integer.BYTES * 12;

    public int contextId;
    public int modeMaskBits;
    public int detectionEventBits;
    public int detectionEventBitsAfterMask;
    public int multiModalDetectionFlag;
    public int currDetectionTimerEnabledFlag;
    public int currDetectionTimerCounterInFrames;
    public int detectionTimeoutInFrames;
    public int continuousListenEnableFlag;
    public int continuousListenModeOnFlagAfterDetection;
    public int continuousListenTimerCounterInFrames;
    public int continuousListenTimeoutInFrames;

    public static int getSize(){ return SIZE; }

    /**
     * No other constructor exists, so fields are set by read and afterwards only by direct
     * assignment to the public fields.
     */
    public MultiModalDetectionInfo(Parcel2 parcel2){ read(parcel2);}

    /**
     * Writes this object to the parcel
     */
    @Override
    public void write(Parcel2 parcel) {
        // The slot end is the start position plus 48, taken before any field moves the position.
        final int boundary = parcel.getPosition() + getSize();
        // The field order here must match read exactly; swapping two writes would swap those
        // values on the reading side without any error.
        parcel.writeInt(contextId);
        parcel.writeInt(modeMaskBits);
        parcel.writeInt(detectionEventBits);
        parcel.writeInt(detectionEventBitsAfterMask);
        parcel.writeInt(multiModalDetectionFlag);
        parcel.writeInt(currDetectionTimerEnabledFlag);
        parcel.writeInt(currDetectionTimerCounterInFrames);
        parcel.writeInt(detectionTimeoutInFrames);
        parcel.writeInt(continuousListenEnableFlag);
        parcel.writeInt(continuousListenModeOnFlagAfterDetection);
        parcel.writeInt(continuousListenTimerCounterInFrames);
        parcel.writeInt(continuousListenTimeoutInFrames);
        parcel.ensureCapacity(boundary);
    }

    /**
     * Read this object from the passed parcel
     *
     * @param parcel to read this object from
     */
    @Override
    public void read(Parcel2 parcel){
        // Unlike write, read computes no slot end and makes no ensureCapacity call; it simply
        // consumes twelve ints in write order.
        contextId = parcel.readInt();
        modeMaskBits = parcel.readInt();
        detectionEventBits = parcel.readInt();
        detectionEventBitsAfterMask = parcel.readInt();
        multiModalDetectionFlag = parcel.readInt();
        currDetectionTimerEnabledFlag = parcel.readInt();
        currDetectionTimerCounterInFrames = parcel.readInt();
        detectionTimeoutInFrames = parcel.readInt();
        continuousListenEnableFlag = parcel.readInt();
        continuousListenModeOnFlagAfterDetection = parcel.readInt();
        continuousListenTimerCounterInFrames = parcel.readInt();
        continuousListenTimeoutInFrames = parcel.readInt();
    }

    @Override
    public String toString() {
        // The labels add an m prefix that the field names do not have.
        return "MultiModalDetectionInfo{" +
                "mContextId=" + contextId +
                ", mModeMaskBits =" + modeMaskBits +
                ", mDetectionEventBits =" + detectionEventBits +
                ", mDetectionEventBitsAfterMask =" + detectionEventBitsAfterMask +
                ", mMultiModalDetectionFlag =" + multiModalDetectionFlag +
                ", mCurrDetectionTimerEnabledFlag =" + currDetectionTimerEnabledFlag +
                ", mCurrDetectionTimerCounterInFrames =" + currDetectionTimerCounterInFrames +
                ", mDetectionTimeoutInFrames =" + detectionTimeoutInFrames +
                ", mContinuousListenEnableFlag =" + continuousListenEnableFlag +
                ", mContinuousListenModeOnFlagAfterDetection =" + continuousListenModeOnFlagAfterDetection +
                ", mContinuousListenTimerCounterInFrames =" + continuousListenTimerCounterInFrames +
                ", mContinuousListenTimeoutInFrames =" + continuousListenTimeoutInFrames +
                '}';
    }
}
