package parcel;

/**
 * Interface for classes whose instances can be written to
 * and restored from a {@link Parcel2}.
 */
public interface Parcelable2 {

    /** Flatten this object in to a Parcel2. */
    void write(Parcel2 aCarrier);

    /** Un-flatten from a Parcel2 */
    void read(Parcel2 carrier);
}
