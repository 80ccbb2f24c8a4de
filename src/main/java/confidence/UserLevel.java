package confidence;

import parcel.Parcel2;
import parcel.ParcelReader;
import parcel.Parcelable2;

/**
 * User level of keyword under a sound model, i.e. confidence level per user
 */
public final class UserLevel implements Parcelable2 {
    /**
     * One int user id plus one level byte, 4 + 1 = 5 bytes.
     */
    private static final int SIZE = Integer.BYTES + Byte.BYTES;

    public static final ParcelReader<UserLevel> READER = UserLevel::new;

    public int mUserId;
    public int mLevel;

    public static int getSize() {
        return SIZE;
    }

    public UserLevel(int userId, int level) {
        mUserId = userId;
        mLevel = level;
    }

    public UserLevel(Parcel2 parcel) {
        read(parcel);
    }

    /**
     * Writes this object to the parcel
     */
    @Override
    public void write(Parcel2 parcel) {
        parcel.writeInt(mUserId);
        // Only the low 8 bits of the level are written, e.g. 300 becomes 44; read takes back a
        // single byte.
        parcel.writeByte((byte)(0xFF & mLevel));
    }

    /**
     * Read this object from the passed parcel
     */
    @Override
    public void read(final Parcel2 parcel) {
        mUserId = parcel.readInt();
        mLevel = parcel.readByte();
    }


    /**
     * Get confidence level
     * @return confidence level
     */
    public int getLevel() {
        return mLevel;
    }


    @Override
    public String toString() {
        return "UserLevel{" +
                "mUserId=" + mUserId +
                ", mLevel=" + mLevel +
                '}';
    }
}
