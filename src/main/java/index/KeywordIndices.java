package index;

import parcel.Parcel2;
import parcel.ParcelReader;
import parcel.Parcelable2;

/**
 * Version together with the start and end keyword indices
 */
public final class KeywordIndices implements Parcelable2 {
    /**
     * Wire layout is three ints in this order: version, start index, end index. The same order
     * must hold in write and read.
     */
    public static final ParcelReader<KeywordIndices> READER = KeywordIndices::new;

    /**
     * Three ints of four bytes each, 4 * 3 = 12 bytes.
     */
    private static final int SIZE = Integer.BYTES * 3;

    public int mVersion;
    public int mStartIndex;
    public int mEndIndex;

    /**
     * Fields are filled straight from the parcel, so the parcel must be positioned at the version
     * int.
     */
    public KeywordIndices(Parcel2 parcel2) {
        read(parcel2);
    }

    public static int getSize() { return SIZE; }

    /**
     * Writes this object to the parcel
     */
    @Override
    public void write(final Parcel2 parcel) {
        // This order is the wire order and must stay identical to read.
        parcel.writeInt(mVersion);
        parcel.writeInt(mStartIndex);
        parcel.writeInt(mEndIndex);
    }

    /**
     * Read this object from the passed parcel
     *
     * @param parcel parcel to read this object from
     */
    @Override
    public void read(final Parcel2 parcel) {
        mVersion = parcel.readInt();
        mStartIndex = parcel.readInt();
        mEndIndex = parcel.readInt();
    }
    public int getEndIndex() {
        return mEndIndex;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    @Override
    public String toString() {
        return "KeywordIndices{" +
                "mVersion=" + mVersion +
                ", mStartIndex=" + mStartIndex +
                ", mEndIndex=" + mEndIndex +
                '}';
    }
}
