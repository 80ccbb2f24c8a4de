package confidence;

import com.sysalix.voice.activation.renvarel.opaque.data.level.ConfidenceLevel$ModelId;
import parcel.Parcel2;
import parcel.ParcelReader;
import parcel.Parcelable2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Confidence Level of sound model
 */
public final class ConfidenceLevel implements Parcelable2 {

    // 10 keywords
    public static final int SIZE = Integer.BYTES * 2 + KeywordLevel.getSize() * 10;

    /**
     * SIZE reserves a fixed block of two ints plus room for ten keyword levels, 8 + 55 * 10 = 558
     * bytes, however many levels the list holds.
     */
    public static final ParcelReader<ConfidenceLevel> READER = ConfidenceLevel::new;

    public ConfidenceLevel$ModelId mModelId;
    public int mKeywordCount;
    /**
     * The initializer runs before any constructor body, so the list already exists when the parcel
     * constructor calls read.
     */
    public List<KeywordLevel> mKeywordLevels = new ArrayList<>();

    public static int getSize() {
        return SIZE;
    }

    /**
     * keywordCount is kept as given and not checked against the list; formatKeywordLevels indexes
     * up to it, so add at least that many levels first.
     */
    public ConfidenceLevel(ConfidenceLevel$ModelId modelId, int keywordCount) {
        mModelId = modelId;
        mKeywordCount = keywordCount;
    }


    public ConfidenceLevel(Parcel2 parcel) {
        read(parcel);
    }

    /**
     * Writes this object to the parcel
     */
    @Override
    public void write(Parcel2 parcel) {
        // Taken before writing, so boundary marks the end of the full 558-byte block rather than
        // the end of what the list wrote.
        final int boundary = parcel.getPosition() + getSize();
        parcel.writeInt(mModelId.getValue());
        parcel.writeList(mKeywordLevels);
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
        mModelId = ConfidenceLevel$ModelId.fromValue(parcel.readInt());
        parcel.readList(mKeywordLevels, KeywordLevel.READER);
        // Derived from what was read, so after a parse the count always matches the list.
        mKeywordCount = mKeywordLevels.size();
        parcel.ensureCapacity(boundary);
    }

    public void addKeywordLevel(KeywordLevel mKeywordLevel) {
        mKeywordLevels.add(mKeywordLevel);
    }
    public int getKeywordCount() {
        return mKeywordCount;
    }

    public List<KeywordLevel> getKeywordLevels() {
        // Read-only view over the live list; later addKeywordLevel calls show through it.
        return Collections.unmodifiableList(mKeywordLevels);
    }

    public final String formatKeywordLevels() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < mKeywordCount; i++) {
            sb.append("mKeywordLevels[").append(i).append("]=").append(mKeywordLevels.get(i));
            if (i != mKeywordCount - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
    @Override
    public String toString() {
        return "ConfidenceLevel{" +
                "mModelId=" + mModelId +
                ", mKeywordCount=" + mKeywordCount +
                ", " + formatKeywordLevels() + '}';
    }
}
