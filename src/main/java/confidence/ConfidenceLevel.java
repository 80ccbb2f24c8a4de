/*
 * Holds one sound model's confidence settings, a model id plus a list of keyword levels that each
 * hold per-user levels, and moves them to and from a Parcel2 in a fixed-size slot. write puts the
 * model id as an int and then the keyword list. read takes them back in the same order and resets
 * the keyword count to the number of entries read. Both first compute the slot end from the
 * starting position plus SIZE, before any field moves the position.
 */
package confidence;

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
     * Points at the parcel constructor, so each reader call creates a record and fills it from the
     * parcel's current position.
     */
    public static final ParcelReader<ConfidenceLevel> READER = ConfidenceLevel::new;

    public ModelId mModelId;
    public int mKeywordCount;
    public List<KeywordLevel> mKeywordLevels = new ArrayList<>();

    public static int getSize() {
        return SIZE;
    }

    /**
     * The keyword count is stored as given, and addKeywordLevel does not change it, so it must not
     * exceed the levels added before formatKeywordLevels or toString runs.
     */
    public ConfidenceLevel(ModelId modelId, int keywordCount) {
        mModelId = modelId;
        mKeywordCount = keywordCount;
    }


    /**
     * The keyword list already exists here, because field initializers run before the constructor
     * body calls read.
     */
    public ConfidenceLevel(Parcel2 parcel) {
        read(parcel);
    }

    /**
     * Writes this object to the parcel
     */
    @Override
    public void write(Parcel2 parcel) {
        // KeywordLevel.SIZE is 55, so SIZE is 4*2 + 55*10 = 558; a write starting at position 100
        // has its slot end at 658.
        final int boundary = parcel.getPosition() + getSize();
        parcel.writeInt(mModelId.getValue());
        // The keyword count is not written; read recomputes it from the list size.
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
        mModelId = ModelId.fromValue(parcel.readInt());
        parcel.readList(mKeywordLevels, KeywordLevel.READER);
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
        return Collections.unmodifiableList(mKeywordLevels);
    }

    public final String formatKeywordLevels() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // Bounded by mKeywordCount rather than the list size; a count larger than the list makes
        // get throw IndexOutOfBoundsException.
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

    /**
     * All model ID enums.
     */
    public enum ModelId {
        SML_ID_NONE(0x0),
        SML_ID_SVA_F_STAGE(0x1),
        SML_ID_SVA_S_STAGE_PDK(0x1<<1),
        SML_ID_SVA_S_STAGE_USER(0x1<<2),
        SML_ID_SVA_S_STAGE_RNN(0x1<<3),
        SML_ID_SVA_S_STAGE_UBM(0x1<<4),
        SML_ID_SVA_END(0xF0),
        SML_ID_CUSTOM_START(0x100),
        SML_ID_CUSTOM_END(0x8000),
        ;

        private int mValue;

        ModelId(int value) {
            mValue = value;
        }

        public static ModelId[] getAll() {
            return new ModelId[] {SML_ID_NONE, SML_ID_SVA_F_STAGE, SML_ID_SVA_S_STAGE_PDK, SML_ID_SVA_S_STAGE_USER,
                    SML_ID_SVA_S_STAGE_RNN, SML_ID_SVA_S_STAGE_UBM, SML_ID_SVA_END, SML_ID_CUSTOM_START, SML_ID_CUSTOM_END};
        }

        /**
         * A linear search over all constants: a value that matches none, such as 0x20, maps to
         * SML_ID_NONE rather than failing, while 0x4 gives SML_ID_SVA_S_STAGE_USER.
         */
        public static ModelId fromValue(int value) {
            for (ModelId level : values()) {
               if (value == level.getValue()) return level;
            }
            return SML_ID_NONE;
        }

        public int getValue() { return mValue;}

    }
}
