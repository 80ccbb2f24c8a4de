/*
 * Pairs a HistBufferInfo with a Header keyed as history buffer config so the settings travel as
 * one header item. The factory builds an item from a header that has already been read, and read
 * then fills in only the info part. write puts out the header first and then the info.
 */
package voice.history;

import parcel.Parcel2;
import parcel.Parcelable2;

import app.opaque.item.Header;
import app.opaque.item.HeaderItemFactory;


/**
 * Header item of the history buffer
 */
public final class HistBufferItem implements Parcelable2 {

    ///////////////////////////////////////////////////////////////////////////
    // Header item factory
    ///////////////////////////////////////////////////////////////////////////

    public static final HeaderItemFactory FACTORY = HistBufferItem::new;

    public Header mHeader;
    public HistBufferInfo mHistBufferInfo;

    /**
     * Creates a plain Object
     */
    public HistBufferItem(HistBufferInfo histBufferInfo) {
        // The header's size counts only the 12-byte info payload, not the header itself.
        this.mHeader = new Header(Header.Key.HISTORY_BUFFER_CONFIG, HistBufferInfo.getByteSize());
        this.mHistBufferInfo = histBufferInfo;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implementing Parcelable
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @return data size of the header plus HistBufferInfo
     */
    public static int getByteSize() {
        // Full written size: the header plus the 12 bytes of HistBufferInfo.
        return Header.getHeaderSize() + HistBufferInfo.getByteSize();
    }

    /**
     * Used by FACTORY, and mHistBufferInfo stays null until read runs.
     */
    public HistBufferItem(Header header) {
        this.mHeader = header;
    }

    @Override
    public void write(Parcel2 parcel) {
        // The header goes before the info, matching read, which expects the header to be consumed
        // already.
        parcel.writeObject(this.mHeader);
        parcel.writeObject(this.mHistBufferInfo);
    }

    @Override
    public void read(Parcel2 parcel) {
        // Parses only the info, because the header was set through the constructor.
        mHistBufferInfo = parcel.readObject(HistBufferInfo.FACTORY);
    }

    @Override
    public String toString() {
        return "HistBufferItem{" +
                "mHeader=" + mHeader +
                ", mHistBufferInfo=" + mHistBufferInfo +
                '}';
    }
}
