/*
 * Wraps a ConfidenceLevelInfo payload behind a Header so it can be written as one header item.
 * write puts the header first and then the payload. read expects the header to have been supplied
 * at construction and reads only the payload, using the header's payload size to find where the
 * payload ends.
 */
package confidence;

import app.opaque.item.Header;
import app.opaque.item.HeaderItemFactory;
import parcel.Parcel2;
import parcel.Parcelable2;

/**
 * The header item of confidence level
 */
public final class ConfidenceLevelItem implements Parcelable2 {
    public static final HeaderItemFactory READER = ConfidenceLevelItem::new;

    public Header mHeader;
    public ConfidenceLevelInfo mConfidenceLevelInfo;

    public static int getSize() {
        return Header.getHeaderSize() + ConfidenceLevelInfo.getSize();
    }

    public ConfidenceLevelItem(Header header) {
        mHeader = header;
    }

    public ConfidenceLevelItem(ConfidenceLevelInfo info) {
        // The declared payload size is the fixed ConfidenceLevelInfo slot of 8 + 558*10 = 5588
        // bytes, not the size of the info actually given.
        mHeader = new Header(Header.Key.CONFIDENCE_LEVELS, ConfidenceLevelInfo.getSize());
        mConfidenceLevelInfo = info;
    }

    /**
     * Writes this object to the parcel
     */
    @Override
    public void write(final Parcel2 parcel) {
        parcel.writeObject(mHeader);
        final int boundary = parcel.getPosition() + mHeader.getPayloadSize();
        parcel.writeObject(mConfidenceLevelInfo);
        parcel.ensureCapacity(boundary);
    }

    /**
     * Read this object from the passed parcel
     *
     * @param parcel parcel to read this object from
     */
    @Override
    public void read(final Parcel2 parcel) {
        // mHeader must be set before read, since the payload end comes from its payload size and
        // the header itself is not read here.
        final int boundary = parcel.getPosition() + mHeader.getPayloadSize();
        mConfidenceLevelInfo = parcel.readObject(ConfidenceLevelInfo.READER);
        parcel.ensureCapacity(boundary);
    }
    public ConfidenceLevelInfo getConfidenceLevelInfo() {
        return mConfidenceLevelInfo;
    }

    @Override
    public String toString() {
        return "ConfidenceLevelItem{" +
                "mHeader=" + mHeader +
                ", mConfidenceLevelInfo=" + mConfidenceLevelInfo +
                '}';
    }
}
