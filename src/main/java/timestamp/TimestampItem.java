/*
 * Pairs a Header with a TimestampInfo. CREATOR builds the item from a Header, read fills only the
 * timestamp part, and write emits the header before the info, so getSize is the header size plus
 * 20.
 */
package timestamp;

import app.opaque.item.Header;
import app.opaque.item.HeaderItemFactory;
import parcel.Parcel2;
import parcel.Parcelable2;

public final class TimestampItem implements Parcelable2 {
    public TimestampInfo mTimestampInfo;
    public Header mHeader;
    public static final HeaderItemFactory CREATOR = TimestampItem::new;

    public TimestampItem(final Header header) {
        mHeader = header;
    }

    public static int getSize() {
        return Header.getHeaderSize() + TimestampInfo.getSize();
    }

    @Override
    public void write(Parcel2 out) {
        out.writeObject(mHeader);
        // A null mTimestampInfo writes nothing, leaving the output 20 bytes short of getSize.
        out.writeObject(mTimestampInfo);
    }

    @Override
    public void read(final Parcel2 in) {
        mTimestampInfo = (TimestampInfo) in.readObject(TimestampInfo.CREATOR);
    }

    @Override
    public String toString() {
        return "TimestampItem{" +
                "mHeader=" + mHeader +
                ", mTimestampInfo=" + mTimestampInfo +
                '}';
    }
}
