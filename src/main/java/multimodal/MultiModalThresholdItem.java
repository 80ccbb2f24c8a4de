/*
 * Wraps a MultiModalThresholdInfo payload behind a Header keyed MMA_THRESHOLD. write puts the
 * header and then the payload. read takes only the payload and relies on the header given at
 * construction for the payload's length.
 */
package multimodal;

import app.opaque.item.Header;
import app.opaque.item.HeaderItemFactory;
import parcel.Parcel2;
import parcel.Parcelable2;

/**
 * MultiModalThresholdItem
 */
public final class MultiModalThresholdItem implements Parcelable2 {
    public static final HeaderItemFactory READER = MultiModalThresholdItem::new;
    public Header header;
    public MultiModalThresholdInfo multiModalThresholdInfo;

    /**
     * The header size plus the payload's current size; with no payload, only the header counts.
     */
    public int getSize(){
        int size =  Header.getHeaderSize();
        if(multiModalThresholdInfo != null){
            size  = size + multiModalThresholdInfo.getSize();
        }
        return size;
    }

    public MultiModalThresholdItem(Header header){
        this.header = header;
    }

    public MultiModalThresholdItem(MultiModalThresholdInfo multiModalThresholdInfo){
        // The payload size is fixed here from the list at construction, for example 28 for three
        // thresholds; thresholds added afterwards are not reflected in the header.
        this.header = new Header(Header.Key.MMA_THRESHOLD, multiModalThresholdInfo.getSize());
        this.multiModalThresholdInfo = multiModalThresholdInfo;
    }

    @Override
    public void write(Parcel2 parcel) {
        parcel.writeObject(header);
        final int boundary = parcel.getPosition() + header.getPayloadSize();
        parcel.writeObject(multiModalThresholdInfo);
        parcel.ensureCapacity(boundary);
    }

    @Override
    public void read(Parcel2 parcel) {
        final int boundary = parcel.getPosition() + header.getPayloadSize();
        multiModalThresholdInfo = parcel.readObject(MultiModalThresholdInfo.READER);
        parcel.ensureCapacity(boundary);
    }

    @Override
    public String toString() {
        return "MultiModalThresholdItem{" +
                "mHeader=" + header +
                ", mMultiModalThresholdInfo=" + multiModalThresholdInfo +
                '}';
    }
}
