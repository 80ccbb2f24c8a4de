/*
 * Fixed-size prefix read before each field: an int key ordinal followed by an int payload size,
 * read and written in that order. Ordinals that match no constant decode to Key.NONE, and the
 * codec skips such fields by their size.
 */
package app.opaque.item;

import parcel.Parcel2;
import parcel.ParcelReader;
import parcel.Parcelable2;

/**
 * Opaque data header used for opaque data parsing/editing
 *
 * Header format: at the beginning of each opaque data field, in format:
 * |  field_name(key) | data_size(size) 4Bytes |   data   |
 */
public final class Header implements Parcelable2 {
    public Key mKey;
    public int mPayloadSize;

    public static final ParcelReader FACTORY = Header::new;
    /**
     * Integer.BYTES is 4 and getKeySize returns 4, so each header occupies 8 bytes.
     */
    public static final int HEADER_SIZE = Integer.BYTES + Key.getKeySize();

    public Header(Parcel2 parcel2) {
        read(parcel2);
    }

    public static int getHeaderSize() {
        return HEADER_SIZE;
    }

    @Override
    public void write(Parcel2 parcel2) {
        // The key travels as its enum ordinal, so reordering or inserting constants in Key changes
        // how existing data decodes.
        parcel2.writeInt(mKey.ordinal());
        parcel2.writeInt(mPayloadSize);
    }

    @Override
    public void read(Parcel2 parcel2) {
        int key = parcel2.readInt();
        int size = parcel2.readInt();
        // Ordinals 0 to 9 map to real keys; 10 is NONE itself, and any other value, such as 42 or
        // -1, also falls back to NONE.
        mKey = Key.fromOrdinal(key);
        mPayloadSize = size;
    }

    public Key getKey() {
        return mKey;
    }

    public int getPayloadSize() {
        return mPayloadSize;
    }

    @Override
    public String toString() {
        return "Header{"
                + "mKey=" + mKey
                + ", mPayloadSize=" + mPayloadSize
                + '}';
    }

    /**
     * Builds a header directly from a key and size instead of reading one from a parcel.
     */
    public Header(Key key, int payloadSize) {
        this.mKey = key;
        this.mPayloadSize = payloadSize;
    }

    public enum Key {
        CONFIDENCE_LEVELS,
        HISTORY_BUFFER_CONFIG,
        KEYWORD_INDICES,
        TIMESTAMP,
        PERFORMANCE_MODE,
        CONTEXT_RECOGNITION_INFO,
        CONTEXT_EVENT_INFO,
        DETECTION_CH_INFO,
        MMA_THRESHOLD,
        MMA_DECTION,
        NONE;

        public static Key[] getAll() {
            // Returns the same eleven constants as values(), in declaration order.
            return new Key[] {CONFIDENCE_LEVELS, HISTORY_BUFFER_CONFIG, KEYWORD_INDICES, TIMESTAMP, PERFORMANCE_MODE,
                    CONTEXT_RECOGNITION_INFO, CONTEXT_EVENT_INFO, DETECTION_CH_INFO, MMA_THRESHOLD, MMA_DECTION, NONE};
        }

        public static Key fromOrdinal(int ordinal) {
            for (Key key : values()) {
               if (ordinal == key.ordinal()) return key;
            }
            return NONE;
        }

        public static int getKeySize() {
            // Matches the single writeInt used for the key in write.
            return 4;
        }
    }
}
