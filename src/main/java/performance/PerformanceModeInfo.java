/*
 * Fixed 5-byte record of a version int and a mode byte, little-endian through Parcel2. write and
 * read keep the same field order, and CREATOR builds an instance straight from a parcel.
 */
package performance;

import parcel.ParcelReader;
import parcel.Parcel2;
import parcel.Parcelable2;

public final class PerformanceModeInfo implements Parcelable2 {
    public int mVersion;
    public int mMode;
    public static final ParcelReader CREATOR = PerformanceModeInfo::new;

    public PerformanceModeInfo(final Parcel2 in) {
        read(in);
    }

    public static int getSize() {
        return Integer.BYTES + Byte.BYTES;
    }

    @Override
    public void write(Parcel2 out) {
        out.writeInt(mVersion);
        out.writeByte((byte) (mMode & 0xFF));
    }

    @Override
    public void read(final Parcel2 in) {
        mVersion = in.readInt();
        // The byte is sign-extended, so a mode written as 200 reads back as -56.
        mMode = in.readByte();
    }

    @Override
    public String toString() {
        return "PerformanceModeInfo{" +
                "mVersion=" + mVersion +
                ", mMode=" + mMode +
                '}';
    }
}
