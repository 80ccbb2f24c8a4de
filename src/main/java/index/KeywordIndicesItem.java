package index;

import app.opaque.item.Header;
import app.opaque.item.HeaderItemFactory;
import parcel.Parcel2;
import parcel.Parcelable2;

/**
 * A header item that contains Keyword Indices
 */
public final class KeywordIndicesItem implements Parcelable2 {
    /**
     * The factory hands over a header that was already parsed, so read consumes only the payload
     * while write emits header then payload.
     */
    public static final HeaderItemFactory READER = KeywordIndicesItem::new;

    public Header mHeader;
    public KeywordIndices mKeywordIndices;

    public KeywordIndicesItem(Header header) {
        mHeader = header;
    }

    public static int getSize() {
        // Header size plus the 12-byte indices block.
        return Header.getHeaderSize() + KeywordIndices.getSize();
    }

    /**
     * Writes this object to the parcel
     */
    @Override
    public void write(final Parcel2 parcel) {
        parcel.writeObject(mHeader);
        parcel.writeObject(mKeywordIndices);
    }

    /**
     * Read this object from the passed parcel
     *
     * @param parcel parcel to read this object from
     */
    @Override
    public void read(final Parcel2 parcel) {
        // mHeader is not touched here; it stays as given to the constructor.
        mKeywordIndices = parcel.readObject(KeywordIndices.READER);
    }

    public KeywordIndices getKeywordIndices() {
        return mKeywordIndices;
    }

    @Override
    public String toString() {
        return "KeywordIndicesItem{" +
                "mHeader=" + mHeader +
                ", mKeywordIndices=" + mKeywordIndices +
                '}';
    }
}
