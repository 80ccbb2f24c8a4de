/*
 * Holds one keyword's level and its per-user levels, and moves them to and from a Parcel2 in a
 * fixed-size slot. write puts the level as one byte followed by the user list. read takes them
 * back in the same order and sets the user count from the number of entries read.
 */
package confidence;

import parcel.Parcel2;
import parcel.ParcelReader;
import parcel.Parcelable2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keyword level of sound model
 */
public final class KeywordLevel implements Parcelable2 {
    // 10 Users
    public static final int SIZE = Byte.BYTES + UserLevel.getSize() * 10 + Integer.BYTES;
    public static final ParcelReader<KeywordLevel> READER = KeywordLevel::new;

    public int mLevel;
    public List<UserLevel> mUserLevels = new ArrayList<>();
    public int mUserLevelCount;

    /**
     * The user count is stored as given, and addUserLevel does not update it, so keep it no larger
     * than the number of users added before formatting.
     */
    public KeywordLevel(int level, int userLevelCount) {
        mLevel = level;
        mUserLevelCount = userLevelCount;
    }

    public static int getSize() {
        return SIZE;
    }

    public KeywordLevel(Parcel2 parcel) {
        read(parcel);
    }

    /**
     * Writes this object to the parcel
     */
    @Override
    public void write(Parcel2 parcel) {
        // SIZE is 1 + 5*10 + 4 = 55, with UserLevel's size of 5, so the slot end is the start
        // position plus 55.
        final int boundary = parcel.getPosition() + getSize();
        // Only the low 8 bits of the level are kept, so a level of 300 is written as 44.
        parcel.writeByte((byte)(0xFF & mLevel));
        parcel.writeList(mUserLevels);
        parcel.ensureCapacity(boundary);
    }

    /**
     * Read this object from the passed parcel
     *
     * @param parcel parcel to read this object from
     */
    @Override
    public void read(final Parcel2 parcel) {
        final int boundary = parcel.getPosition() + getSize();
        mLevel = parcel.readByte();
        parcel.readList(mUserLevels, UserLevel.READER);
        mUserLevelCount = mUserLevels.size();
        parcel.ensureCapacity(boundary);
    }

    public void addUserLevel(UserLevel mUserLevel) {
        mUserLevels.add(mUserLevel);
    }

    public int getLevel() {
        return mLevel;
    }

    public List<UserLevel> getUserLevels() {
        return Collections.unmodifiableList(mUserLevels);
    }

    public final String formatUserLevels() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // Bounded by mUserLevelCount, not the list size; a count above the list length makes get
        // throw IndexOutOfBoundsException.
        for (int i = 0; i < mUserLevelCount; i++) {
            sb.append("mUserLevels[").append(i).append("]=").append(mUserLevels.get(i));
            if (i != mUserLevelCount - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
    @Override
    public String toString() {
        return "KeywordLevel{" +
                "mLevel=" + mLevel +
                ", mUserLevelCount=" + mUserLevelCount +
                ", " + formatUserLevels() + '}';
    }
}
