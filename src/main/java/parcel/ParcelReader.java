package parcel;

/**
 * Factory used as CREATOR: it builds an instance by reading its fields from the parcel.
 */
public interface ParcelReader {

    /**
     * Creates a new instance, reading its data from the given parcel.
     *
     * @param parcel The parcel to read the object's data from.
     * @return Returns the new instance.
     */
    Object read(Parcel2 parcel);

}
