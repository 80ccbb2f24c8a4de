package confidence;

import parcel.Parcel2;
import parcel.ParcelReader;
import parcel.Parcelable2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Confidence Levels
 */
public final class ConfidenceLevelInfo implements Parcelable2 {
    // 10 ModelIds
    public static final int SIZE = Integer.BYTES * 2 + ConfidenceLevel.getSize() * 10 ;

    /**
     * Fixed block of two ints plus room for ten confidence levels, 8 + 558 * 10 = 5588 bytes.
     */
    public static final ParcelReader<ConfidenceLevelInfo> READER = ConfidenceLevelInfo::new;

    public int mVersion;
    public int mRenvaRelCount;
    public List<ConfidenceLevel> mConfidenceLevels = new ArrayList<>();

    public static int getSize() {
        return SIZE;
    }

    /**
     * renvaRelCount is stored as given; formatConfidenceLevels indexes up to it, so it must not
     * exceed the number of added levels.
     */
    public ConfidenceLevelInfo(int version, int renvaRelCount) {
        mVersion = version;
        mRenvaRelCount = renvaRelCount;
    }

    public ConfidenceLevelInfo(Parcel2 parcel) {
        read(parcel);
    }

    /**
     * Writes this object to the parcel
     */
    @Override
    public void write(Parcel2 parcel) {
        // Boundary is the end of the full 5588-byte block, measured from where this object starts.
        final int boundary = parcel.getPosition() + getSize();
        parcel.writeInt(mVersion);
        // mRenvaRelCount is not written; on read it is recomputed from the list.
        parcel.writeList(mConfidenceLevels);
        parcel.ensureCapacity(boundary);
    }

    /**
     * Read this object from the passed parcel
     *
     * @param parcel parcel to read this object from
     */
    @Override
    public void read(final Parcel2 parcel) {
        mVersion = parcel.readInt();
        parcel.readList(mConfidenceLevels, ConfidenceLevel.READER);
        mRenvaRelCount = mConfidenceLevels.size();
    }

    public void addConfidenceLevel(ConfidenceLevel mKeywordLevel) {
        mConfidenceLevels.add(mKeywordLevel);
    }

    public final String formatConfidenceLevels() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < mRenvaRelCount; i++) {
            sb.append("mConfidenceLevels[").append(i).append("]=").append(mConfidenceLevels.get(i));
            if (i != mRenvaRelCount - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
    public List<ConfidenceLevel> getConfidenceLevels() {
        // Read-only view over the live list; later additions show through it.
        return Collections.unmodifiableList(mConfidenceLevels);
    }

    @Override
    public String toString() {
        return "ConfidenceLevelInfo{" +
                "mVersion=" + mVersion +
                ", mRenvaRelCount=" + mRenvaRelCount +
                ", " +formatConfidenceLevels() + '}';
    }
}
