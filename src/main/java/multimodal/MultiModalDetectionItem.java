/*
 * Wraps a MultiModalDetectionInfo payload behind a Header so it can be written as one header item.
 * write puts the header and then the payload. read takes only the payload, using the header given
 * at construction to locate the payload's end.
 */
package multimodal;

import app.opaque.item.Header;
import app.opaque.item.HeaderItemFactory;
import parcel.Parcel2;
import parcel.Parcelable2;

/**
 * A header item that contains multimodal detection information
 */
public final class MultiModalDetectionItem implements Parcelable2 {
    public static final HeaderItemFactory READER = MultiModalDetectionItem::new;

    public Header mHeader;
    /**
     * Null until read assigns it; nothing else in this class sets it besides direct assignment.
     */
    public MultiModalDetectionInfo multiModalDetectionInfo;
    public static int getSize() {
        return Header.getHeaderSize() + MultiModalDetectionInfo.getSize();
    }

    public MultiModalDetectionItem(Header header) {
        this.mHeader = header;
    }

    /**
     * Writes this object to the parcel
     */
    @Override
    public void write(final Parcel2 parcel) {
        parcel.writeObject(mHeader);
        // Taken after the header is written, so the boundary marks the end of the payload as the
        // header declares it, not the end of the whole item.
        final int boundary = parcel.getPosition() + mHeader.getPayloadSize();
        parcel.writeObject(multiModalDetectionInfo);
        parcel.ensureCapacity(boundary);
    }

    /**
     * Read this object from the passed parcel
     *
     * @param parcel parcel to read this object from
     */
    @Override
    public void read(final Parcel2 parcel) {
        // Needs mHeader from the constructor, since the header itself is not read here.
        final int boundary = parcel.getPosition() + mHeader.getPayloadSize();
        multiModalDetectionInfo = parcel.readObject(MultiModalDetectionInfo.READER);
        parcel.ensureCapacity(boundary);
    }

    @Override
    public String toString() {
        return "MultiModalDectionItem{" +
                "mHeader=" + mHeader +
                ", mMultiModalDetectionInfo=" + multiModalDetectionInfo +
                '}';
    }
}
