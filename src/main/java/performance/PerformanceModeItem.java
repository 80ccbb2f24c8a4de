/*
 * Pairs a Header with a PerformanceModeInfo. CREATOR builds the item from a Header, and read then
 * fills only the info part. write emits the header before the info, so getSize is the header size
 * plus 5 bytes.
 */
package performance;

import app.opaque.item.Header;
import app.opaque.item.HeaderItemFactory;
import parcel.Parcel2;
import parcel.Parcelable2;

public final class PerformanceModeItem implements Parcelable2 {
    public PerformanceModeInfo mPerformanceModeInfo;
    public Header mHeader;
    public static final HeaderItemFactory CREATOR = PerformanceModeItem::new;

    public PerformanceModeItem(final Header header) {
        mHeader = header;
    }

    public static int getSize() {
        return Header.getHeaderSize() + PerformanceModeInfo.getSize();
    }

    @Override
    public void write(Parcel2 out) {
        out.writeObject(mHeader);
        // A null info writes nothing, which leaves the output shorter than getSize.
        out.writeObject(mPerformanceModeInfo);
    }

    @Override
    public void read(final Parcel2 in) {
        mPerformanceModeInfo = (PerformanceModeInfo) in.readObject(PerformanceModeInfo.CREATOR);
    }

    @Override
    public String toString() {
        return "PerformanceModeItem{" +
                "mHeader=" + mHeader +
                ", mPerformanceModeInfo=" + mPerformanceModeInfo +
                '}';
    }
}
