/*
 * Fixed 20-byte record: a version int, then two longs for the first- and second-stage detection
 * event times. The fields are written and read in that order through Parcel2, little-endian, and
 * CREATOR builds an instance straight from a parcel.
 */
package timestamp;

import parcel.ParcelReader;
import parcel.Parcel2;
import parcel.Parcelable2;

public final class TimestampInfo implements Parcelable2 {
    public int mVersion;
    public long mFirstStageDetEventTime;
    public long mSecondStageDetEventTime;
    public static final ParcelReader CREATOR = TimestampInfo::new;

    public TimestampInfo(final Parcel2 in) {
        read(in);
    }

    public static int getSize() {
        // 4 + 8 * 2 = 20 bytes, which must match the three writes in write.
        return Integer.BYTES + Long.BYTES*2;
    }

    @Override
    public void write(Parcel2 out) {
        out.writeInt(mVersion);
        out.writeLong(mFirstStageDetEventTime);
        out.writeLong(mSecondStageDetEventTime);
    }

    @Override
    public void read(final Parcel2 in) {
        mVersion = in.readInt();
        mFirstStageDetEventTime = in.readLong();
        mSecondStageDetEventTime = in.readLong();
    }

    @Override
    public String toString() {
        return "TimestampInfo{" +
                "mVersion=" + mVersion +
                ", mFirstStageDetEventTime=" + mFirstStageDetEventTime +
                ", mSecondStageDetEventTime=" + mSecondStageDetEventTime +
                '}';
    }
}
